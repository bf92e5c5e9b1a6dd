/*
 * State of a CancellableContinuation that has its result. cancelCause is null until the
 * continuation is cancelled after that; once set, the instance must not be reused.
 */
package unnamed;

public final class CancelState {
    public final Object result;
    public final Throwable cancelCause;

    public CancelState(Object result, Throwable cancelCause) {
        this.result = result;
        this.cancelCause = cancelCause;
    }
}
