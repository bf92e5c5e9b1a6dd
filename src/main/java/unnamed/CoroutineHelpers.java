/*
 * Coroutine start and resume helpers. reusableClaimed marks a ReusableContinuation's slot while
 * one suspension holds it. updateUndispatchedCompletion lets a ScopeCoroutine being resumed
 * undispatched keep the thread context installed for it and returns it, or returns null for any
 * other continuation. startUndispatchedOrReturn runs block right away on the calling thread with
 * the coroutine as completion and returns its value or COROUTINE_SUSPENDED.
 */
package unnamed;

public final class CoroutineHelpers {
    public static final Symbol reusableClaimed = new Symbol("REUSABLE_CLAIMED", 3);

    public static ScopeCoroutine updateUndispatchedCompletion(Continuation continuation, ContextElements context, Object oldValue) {
        if (!(continuation instanceof ScopeCoroutine)) {
            return null;
        }
        ScopeCoroutine completion = (ScopeCoroutine) continuation;
        completion.saveThreadContext(context, oldValue);
        return completion;
    }

    public static Object startUndispatchedOrReturn(ScopeCoroutine coroutine, Object receiver, SuspendBlock block) {
        return block.invoke(receiver, coroutine);
    }
}
