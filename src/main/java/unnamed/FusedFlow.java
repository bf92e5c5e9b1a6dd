/*
 * A flow produced by FusibleFlow.fuse.
 */
package unnamed;

public interface FusedFlow {
}
