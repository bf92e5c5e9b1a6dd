/*
 * Base job, the context element under ContextKeys.job. It has no children to wait for, so it
 * completes as soon as it is cancelled: onCancelling and completion handlers then run together,
 * once, with the cancellation cause. PARENT_HANDLE updates the job's parent handle, a ParentHandle
 * or null.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobNode implements ContextElement, JobHandle {
    public static final AtomicReferenceFieldUpdater<JobNode, Object> PARENT_HANDLE =
            AtomicReferenceFieldUpdater.newUpdater(JobNode.class, Object.class, "parentHandle");

    private volatile Object parentHandle;
    private final CopyOnWriteArrayList<CompletionHandler> handlers = new CopyOnWriteArrayList<>();
    private Throwable cancelCause;

    @Override
    public final ContextKey getKey() {
        return ContextKeys.job;
    }

    @Override
    public final void cancel(Throwable cause) {
        Throwable reason = cause != null ? cause : new CancellationException("Job was cancelled");
        synchronized (this) {
            if (this.cancelCause != null) {
                return;
            }
            this.cancelCause = reason;
        }
        for (CompletionHandler handler : this.handlers) {
            handler.invoke(reason);
        }
        this.handlers.clear();
    }

    @Override
    public final CompletionHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionHandler handler) {
        Throwable cause;
        synchronized (this) {
            cause = this.cancelCause;
            if (cause == null) {
                this.handlers.add(handler);
                return () -> this.handlers.remove(handler);
            }
        }
        if (invokeImmediately) {
            handler.invoke(cause);
        }
        return () -> { };
    }
}
