/*
 * A cancellable job. cancel with a null cause uses a default CancellationException.
 * invokeOnCompletion registers handler to run when the job completes (onCancelling: already when
 * cancellation starts); on a job that has already completed it runs handler at once only when
 * invokeImmediately is true.
 */
package unnamed;

public interface JobHandle {
    void cancel(Throwable cause);

    CompletionHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionHandler handler);
}
