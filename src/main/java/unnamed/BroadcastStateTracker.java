/*
 * A WorkManager-style constraint tracker fed by broadcasts (through ConfigReceiver): trackerType 0
 * tracks charging, 1 battery not low, any other storage not low.
 */
package unnamed;

public final class BroadcastStateTracker {
   public final int trackerType;
   public volatile Boolean state;

   public BroadcastStateTracker(int trackerType) {
      this.trackerType = trackerType;
   }

   public void setState(Boolean state) {
      this.state = state;
   }
}
