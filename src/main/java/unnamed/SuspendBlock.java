/*
 * A suspending block with a receiver. invoke returns the block's value, or kotlin's
 * COROUTINE_SUSPENDED marker when it suspended and will finish later through completion.
 */
package unnamed;

public interface SuspendBlock {
    Object invoke(Object receiver, Continuation completion);
}
