/*
 * Declares a two-argument function that merges two values into one.
 */
package unnamed;

public interface Combiner extends FunctionMarker {
    public Object combine(Object value1, Object value2);
}
