/*
 * Well-known context keys. job is the key of a context's JobNode.
 */
package unnamed;

public final class ContextKeys {
    public static final ContextKey job = new ContextKey(false);
}
