/*
 * Called once when a job completes, with the cause it was cancelled with.
 */
package unnamed;

public interface CompletionHandler {
    void invoke(Throwable cause);
}
