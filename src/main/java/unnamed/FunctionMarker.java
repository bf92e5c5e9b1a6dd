/*
 * Marks types that are functions, like Combiner.
 */
package unnamed;

public interface FunctionMarker {
}
