/*
 * One-argument logger for the activity and its jobs.
 */
package unnamed;

import android.util.Log;

public final class Logger {
   private static final String TAG = "DeviceChannel";

   private Logger() {
   }

   public static void warn(String message) {
      Log.w(TAG, message);
   }
}
