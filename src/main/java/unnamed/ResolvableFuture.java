/*
 * A future completed by its owner; only named in CleanupUtils' abstract compare-and-set members.
 */
package unnamed;

public final class ResolvableFuture {
}
