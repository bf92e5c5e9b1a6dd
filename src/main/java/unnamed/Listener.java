/*
 * A completion listener of a ResolvableFuture; only named in CleanupUtils' abstract members.
 */
package unnamed;

public final class Listener {
}
