/*
 * A failed result passed to Continuation.resumeWith in place of a value; exception is the
 * failure.
 */
package unnamed;

public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
