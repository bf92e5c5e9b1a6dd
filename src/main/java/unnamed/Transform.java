/*
 * Single-method callback that takes a value and an x5 continuation and returns an Object.
 */
package unnamed;

public interface Transform {

    Object apply(Object obj, x5 continuation);
}
