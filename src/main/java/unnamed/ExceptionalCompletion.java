/*
 * State of a computation that completed by throwing cause.
 */
package unnamed;

public final class ExceptionalCompletion {
    public final Throwable cause;

    public ExceptionalCompletion(Throwable cause) {
        this.cause = cause;
    }
}
