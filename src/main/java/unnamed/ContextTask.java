/*
 * A suspend block bound to the context it runs in and to a resume mode (1 cancellable). The task
 * is also the block's completion: result holds ContinuationStates.active until the block finishes,
 * then its value or a ResultFailure.
 */
package unnamed;

public final class ContextTask implements Continuation {
    public final ContextElements context;
    public final int resumeMode;
    public final SuspendBlock block;
    public volatile Object result = ContinuationStates.active;

    public ContextTask(ContextElements context, int resumeMode, SuspendBlock block) {
        this.context = context;
        this.resumeMode = resumeMode;
        this.block = block;
    }

    @Override
    public ContextElements getContext() {
        return this.context;
    }

    @Override
    public void resumeWith(Object result) {
        this.result = result;
    }
}
