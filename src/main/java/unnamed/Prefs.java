/*
 * Keeps the notification service going: prepare schedules the periodic maintenance work, and
 * requestRefresh starts ToomNotificationService when the tools notification is allowed, once while
 * a start is pending (lastSyncTime, cleared when the service starts or notifications stop) unless
 * forced. A forced refresh also lets the started service post the tools notification again, so a
 * change such as the language shows at once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.mitetia.demo.notifications.ToomNotificationMaintenance;
import com.mitetia.demo.notifications.ToomNotificationService;

import java.util.concurrent.TimeUnit;

public final class Prefs {
   public static final Prefs prefs = new Prefs();
   /** Codec of the Flutter settings channel. */
   public static final MessageCodec codec = new MessageCodec();
   /** elapsedRealtime of the pending service start; 0 when none is pending. */
   public static long lastSyncTime;

   private Prefs() {
   }

   public static void prepare(Context context) {
      WorkManager workManager;
      try {
         workManager = WorkManager.getInstance(context);
      } catch (IllegalStateException ex) {
         // No startup provider initializes WorkManager in this app.
         WorkManager.initialize(context, new Configuration.Builder().build());
         workManager = WorkManager.getInstance(context);
      }
      workManager.enqueueUniquePeriodicWork("toomclean_notification_maintenance", ExistingPeriodicWorkPolicy.KEEP,
            new PeriodicWorkRequest.Builder(ToomNotificationMaintenance.class, 15, TimeUnit.MINUTES).build());
   }

   public void requestRefresh(Context context, String reason, boolean force) {
      if (!CleanupNotifications.isToolsNotificationAllowed(context)) {
         CleanupNotifications.logEvent("notification_lifecycle", "refresh_skipped", "not_allowed", null, null, reason);
         return;
      }
      synchronized (this) {
         if (!force && lastSyncTime != 0L) {
            CleanupNotifications.logEvent("notification_lifecycle", "refresh_skipped", "start_pending", null, null, reason);
            return;
         }
         lastSyncTime = SystemClock.elapsedRealtime();
      }
      if (force) {
         CleanupNotifications.persistentShown = false;
      }
      try {
         context.startForegroundService(new Intent(context, ToomNotificationService.class));
         CleanupNotifications.logEvent("notification_lifecycle", "refresh", "start_requested", null, null, reason);
      } catch (RuntimeException e) {
         // A start from the background can be refused; the next refresh tries again.
         synchronized (this) {
            lastSyncTime = 0L;
         }
         CleanupNotifications.logEvent("notification_lifecycle", "refresh", e.getClass().getSimpleName(), null, null, reason);
      }
   }
}
