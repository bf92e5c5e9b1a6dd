/*
 * Work the activity posts for a method call, chosen by type. Type 2 is the speed test, run on the
 * IO executor: it downloads from the address stored in the speedTestUrl preference until the end
 * of the data, a cancelSpeedTest call or the activity's destruction, and answers the bytes read,
 * the milliseconds taken and the rate in bits per second. Type 3 checks the open permission
 * request of the given type on the main thread: it answers true as soon as the permission shows
 * granted, or the current grant once the user is back from the settings screen, and otherwise
 * checks again 450 ms later.
 */
package unnamed;

import android.os.SystemClock;

import com.mitetia.demo.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DelayedPermissionCheck implements Runnable {
   public final int type;
   public final MainActivity activity;
   /** The MethodResult to answer for type 2, the permission type for type 3. */
   public final Object argument;

   public DelayedPermissionCheck(int type, MainActivity activity, Object argument) {
      this.type = type;
      this.activity = activity;
      this.argument = argument;
   }

   @Override
   public void run() {
      if (this.type == 2) {
         this.runSpeedTest((MethodResult) this.argument);
      } else {
         this.checkPermission((String) this.argument);
      }
   }

   private void checkPermission(String permission) {
      MainActivity activity = this.activity;
      MethodResult pending = activity.pendingPermissionCallback;
      if (pending == null || !permission.equals(activity.currentPermission)) {
         return;
      }
      boolean granted = Boolean.TRUE.equals(activity.getPermissionStatus().get(permission));
      // Back from the settings screen: the activity was paused during the request and has its
      // window focus again.
      if (granted || (activity.pausedWhilePending && activity.hasWindowFocus())) {
         activity.pendingPermissionCallback = null;
         activity.permissionChecked = true;
         pending.success(granted);
      } else {
         activity.mainHandler.postDelayed(this, 450L);
      }
   }

   private void runSpeedTest(MethodResult result) {
      MainActivity activity = this.activity;
      activity.speedTestCancel.set(false);
      String address = activity.getPrefs().getString("speedTestUrl", null);
      if (address == null || address.trim().isEmpty()) {
         BackgroundTask.answer(activity, () -> result.error("SPEED_TEST", "No speed test address is set", null));
         return;
      }
      long bytes = 0L;
      long started = SystemClock.elapsedRealtime();
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while (!activity.speedTestCancel.get() && !activity.lifecycleState.destroyed.get()
                  && (read = input.read(buffer)) != -1) {
               bytes += read;
            }
         } finally {
            connection.disconnect();
         }
      } catch (IOException | RuntimeException e) {
         BackgroundTask.answer(activity, () -> result.error("SPEED_TEST", e.getMessage(), null));
         return;
      }
      long milliseconds = Math.max(1L, SystemClock.elapsedRealtime() - started);
      long bitsPerSecond = bytes * 8L * 1000L / milliseconds;
      final long total = bytes;
      BackgroundTask.answer(activity, () -> result.success(MapBuilder.of(new Entry("bytes", total),
            new Entry("milliseconds", milliseconds), new Entry("bitsPerSecond", bitsPerSecond))));
   }
}
