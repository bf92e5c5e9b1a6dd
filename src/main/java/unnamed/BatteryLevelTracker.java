/*
 * Log tag of the broadcasts that BroadcastStateTracker of this kind receives.
 */
package unnamed;

public final class BatteryLevelTracker {
   public static final String TAG = AppLogger.createTag("BatteryNotLowTracker");

   private BatteryLevelTracker() {
   }
}
