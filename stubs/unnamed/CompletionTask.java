/*
 * Stand-in for the teardown callback Flutter runs once its surface is displayed.
 */
package unnamed;

public interface CompletionTask {
   void run();
}
