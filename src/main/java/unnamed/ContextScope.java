/*
 * A coroutine scope: the context that blocks started in it run under.
 */
package unnamed;

public final class ContextScope {
    public final ContextElements context;

    public ContextScope(ContextElements context) {
        this.context = context;
    }
}
