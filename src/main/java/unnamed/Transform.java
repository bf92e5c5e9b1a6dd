/*
 * Single-method callback that takes a value and a Continuation and returns an Object.
 */
package unnamed;

public interface Transform {

    Object apply(Object value, Continuation continuation);
}
