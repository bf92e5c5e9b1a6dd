/*
 * One entry of a ContextElements set; the set holds at most one element per key.
 */
package unnamed;

public interface ContextElement {
    ContextKey getKey();
}
