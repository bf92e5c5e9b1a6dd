/*
 * Coroutine of a scoped block: it runs under context and hands its result on to the caller's
 * continuation uCont. During an undispatched resume it can hold the thread context installed for
 * it (saveThreadContext): resumeWith then restores that context before passing the result on, and
 * clearThreadContext returns true unless resumeWith already restored it, so the resumer knows
 * whether it must restore it itself.
 */
package unnamed;

public final class ScopeCoroutine implements Continuation {
    public final Continuation uCont;
    public final ContextElements context;
    private ContextElements savedContext;
    private Object savedOldValue;
    private boolean restored;

    public ScopeCoroutine(Continuation uCont, ContextElements context) {
        this.uCont = uCont;
        this.context = context;
    }

    @Override
    public ContextElements getContext() {
        return this.context;
    }

    @Override
    public void resumeWith(Object result) {
        if (this.savedContext != null) {
            RuntimeHelpers.restoreThreadContext(this.savedContext, this.savedOldValue);
            this.savedContext = null;
            this.savedOldValue = null;
            this.restored = true;
        }
        this.uCont.resumeWith(result);
    }

    public void saveThreadContext(ContextElements context, Object oldValue) {
        this.savedContext = context;
        this.savedOldValue = oldValue;
        this.restored = false;
    }

    public boolean clearThreadContext() {
        boolean restoredHere = this.restored;
        this.savedContext = null;
        this.savedOldValue = null;
        this.restored = false;
        return !restoredHere;
    }
}
