/*
 * Runnable form of a ContextTask. run calls the task's block on the current thread, with the
 * task's thread-bound context elements installed, a ContextScope over the task's context as
 * receiver and the task as completion. A block that returns without suspending, or throws,
 * completes the task at once; one that suspends completes it later through resumeWith.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class WrappedTask implements Runnable {
    public final ContextTask task;

    public WrappedTask(ContextTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Object oldValue = RuntimeHelpers.updateThreadContext(this.task.context, null);
        try {
            Object outcome;
            try {
                outcome = this.task.block.invoke(new ContextScope(this.task.context), this.task);
            } catch (Throwable e) {
                outcome = new ResultFailure(e);
            }
            if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                this.task.resumeWith(outcome);
            }
        } finally {
            RuntimeHelpers.restoreThreadContext(this.task.context, oldValue);
        }
    }
}
