/*
 * Registration of a CompletionHandler on a job; dispose removes the handler if it has not run.
 */
package unnamed;

public interface CompletionHandle {
    void dispose();
}
