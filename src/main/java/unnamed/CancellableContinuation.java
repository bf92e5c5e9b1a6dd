/*
 * Cancellable wrapper around a suspended delegate continuation. Its state, updated through
 * _state, is ContinuationStates.active until an outcome arrives: then a plain result, a
 * CancelState or an ExceptionalCompletion. _decision starts at 536870911 (undecided, no index).
 * On creation it registers on the job of the delegate's context, which moves an active state to
 * an ExceptionalCompletion with the job's cause when the job is cancelled; cancelJob drops that
 * registration.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancellableContinuation {
    public static final AtomicReferenceFieldUpdater<CancellableContinuation, Object> _state =
            AtomicReferenceFieldUpdater.newUpdater(CancellableContinuation.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater<CancellableContinuation> _decision =
            AtomicIntegerFieldUpdater.newUpdater(CancellableContinuation.class, "decision");

    // 1 cancellable, 2 cancellable and reusable
    public final int resumeMode;
    public final Continuation delegate;
    private volatile Object state = ContinuationStates.active;
    private volatile int decision = 536870911;
    private final CompletionHandle jobHandle;

    public CancellableContinuation(int resumeMode, Continuation delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
        JobHandle job = (JobHandle) delegate.getContext().get(ContextKeys.job);
        this.jobHandle = job == null ? null : job.invokeOnCompletion(true, true,
                cause -> _state.compareAndSet(this, ContinuationStates.active, new ExceptionalCompletion(cause)));
    }

    // The failure held by state, or null when state is not an ExceptionalCompletion.
    public Throwable getExceptionalResult(Object state) {
        return state instanceof ExceptionalCompletion ? ((ExceptionalCompletion) state).cause : null;
    }

    public Object getSuccessfulResult(Object state) {
        return state instanceof CancelState ? ((CancelState) state).result : state;
    }

    public void cancelJob() {
        if (this.jobHandle != null) {
            this.jobHandle.dispose();
        }
    }
}
