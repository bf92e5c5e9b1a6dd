/*
 * Log tag of the broadcasts that BroadcastStateTracker of this kind receives.
 */
package unnamed;

public final class StorageStateTracker {
   public static final String TAG = AppLogger.createTag("StorageNotLowTracker");

   private StorageStateTracker() {
   }
}
