/*
 * Lifecycle flags of the activity shared with its background work.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LifecycleState {
   /** Set once the activity is destroyed; no answer is delivered after that. */
   public AtomicBoolean destroyed;
}
