/*
 * Holds the shared empty ContextElements set.
 */
package unnamed;

public final class EmptyContext {
    public static final ContextElements instance = new ContextElements();
}
