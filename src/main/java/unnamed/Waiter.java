/*
 * A thread waiting on a ResolvableFuture; only named in CleanupUtils' abstract field writers.
 */
package unnamed;

public final class Waiter {
}
