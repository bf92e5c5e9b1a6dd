/*
 * Wraps a coroutine's continuation so the CancellableContinuation created for one suspension can
 * be reused by the next. _state updates the reuse slot: null, CoroutineHelpers.reusableClaimed
 * while claimed, a stored CancellableContinuation, or a Throwable. countOrElement is the number of
 * thread-bound elements in the context, counted once at creation. Resuming passes straight to the
 * wrapped continuation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReusableContinuation implements Continuation {
    public static final AtomicReferenceFieldUpdater<ReusableContinuation, Object> _state =
            AtomicReferenceFieldUpdater.newUpdater(ReusableContinuation.class, Object.class, "reusable");

    public final Continuation continuation;
    public final Object countOrElement;
    private volatile Object reusable;

    public ReusableContinuation(Continuation continuation) {
        this.continuation = continuation;
        this.countOrElement = continuation.getContext().fold(0,
                (count, element) -> ((ContextElement) element).getKey().current != null ? (Integer) count + 1 : count);
    }

    @Override
    public ContextElements getContext() {
        return this.continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        this.continuation.resumeWith(result);
    }

    @Override
    public String toString() {
        return "ReusableContinuation[" + CleanupUtils.toDebugString(this.continuation) + "]";
    }
}
