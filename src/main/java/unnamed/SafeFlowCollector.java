/*
 * Checks, for a coroutine flow collector, that each emission runs in the same context it is
 * collected in. invoke is applied once per element of the emission's context and carries a running
 * count: a matching element adds one, and a mismatch forces Integer.MIN_VALUE. The job element is
 * accepted only when the emitting job is the collector's job, or sits under it through scoped jobs
 * alone.
 */
package unnamed;

public final class SafeFlowCollector extends BaseLambda implements Combiner {
   public final CollectorContextOwner owner;

   public SafeFlowCollector(CollectorContextOwner owner) {
      super(2);
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object count, Object elementArg) {
      int collectContextSize = ((Number)count).intValue();
      ContextElement emissionParentContext = (ContextElement)elementArg;
      ContextKey element = emissionParentContext.getKey();
      ContextElement collectedElement = this.owner.collectContext.get(element);
      if (element != ContextKeys.job) {
         if (emissionParentContext != collectedElement) {
            // MIN_VALUE keeps the running count far below any real element count, since later
            // steps add only one each.
            return Integer.MIN_VALUE;
         }
         return collectContextSize + 1;
      }

      JobNode expectedParent = (JobNode)collectedElement;
      JobNode emissionParent = (JobNode)emissionParentContext;

      // Walk up the job hierarchy through scoped jobs until the expected parent is reached
      while (true) {
         // Scoped jobs are transparent: the walk climbs their parent handles and stops at the
         // expected parent, at the first non-scoped job, or at null when a handle is missing.
         if (emissionParent == null) {
            break;
         }
         if (emissionParent == expectedParent) {
            break;
         }
         if (!(emissionParent instanceof ScopedJob)) {
            break;
         }
         ParentHandle parentHandle = (ParentHandle) JobNode.PARENT_HANDLE.get(emissionParent);
         if (parentHandle != null) {
            emissionParent = parentHandle.getParent();
         } else {
            emissionParent = null;
         }
      }

      if (emissionParent != expectedParent) {
         throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\t" + "Child of " + emissionParent + ", expected child of " + expectedParent + ".\n\t\t" + "FlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\t" + "To mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
      }

      // The job element adds to the count only when the collect context has a job of its own.
      return expectedParent != null ? collectContextSize + 1 : collectContextSize;
   }
}
