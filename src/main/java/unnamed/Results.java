/*
 * Reads results that are either a plain value or a ResultFailure.
 */
package unnamed;

public final class Results {

    // The failure's exception, or null when result is a plain value.
    public static Throwable exceptionOf(Object result) {
        return result instanceof ResultFailure ? ((ResultFailure) result).exception : null;
    }
}
