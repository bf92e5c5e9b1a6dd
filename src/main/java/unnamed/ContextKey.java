/*
 * Identity key for context elements. A thread-bound key carries a ThreadLocal in current: while a
 * continuation of a context is resumed undispatched, that context's element for the key is
 * installed there, and the previous value is put back afterwards. Plain keys have null.
 */
package unnamed;

public final class ContextKey {
    public final ThreadLocal<ContextElement> current;

    public ContextKey(boolean threadBound) {
        this.current = threadBound ? new ThreadLocal<>() : null;
    }
}
