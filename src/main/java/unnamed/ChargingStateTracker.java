/*
 * Log tag of the broadcasts that BroadcastStateTracker of this kind receives.
 */
package unnamed;

public final class ChargingStateTracker {
   public static final String TAG = AppLogger.createTag("ChargingTracker");

   private ChargingStateTracker() {
   }
}
