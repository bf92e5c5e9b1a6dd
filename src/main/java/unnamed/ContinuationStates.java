/*
 * Shared states of a CancellableContinuation. active is the state of one that may still suspend
 * and has no outcome yet.
 */
package unnamed;

public final class ContinuationStates {
    public static final Symbol active = new Symbol("Active", 3);
}
