/*
 * Delivery check posted after a reminder is sent: logs whether the reminder (id 5201) is still
 * shown, under the same attempt and instance ids.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

public final class DelayedSend implements Runnable {
   public final Context context;
   public final String attemptId;
   public final String instanceId;
   public final String type;

   public DelayedSend(Context context, String attemptId, String instanceId, String type, int kind) {
      this.context = context;
      this.attemptId = attemptId;
      this.instanceId = instanceId;
      this.type = type;
   }

   @Override
   public void run() {
      boolean shown = false;
      for (StatusBarNotification notification : this.context.getSystemService(NotificationManager.class).getActiveNotifications()) {
         shown |= notification.getId() == 5201;
      }
      CleanupNotifications.logEvent("notification_delivery", "delivery_check", shown ? "shown" : "not_shown",
            this.attemptId, this.instanceId, this.type);
   }
}
