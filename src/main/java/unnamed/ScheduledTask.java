/*
 * The notification service's repeating tasks, chosen by type: 0 shows the tools notification
 * again every five minutes; 1 sends the pending task reminder, checked every timerSeconds; 2 is the
 * periodic reminder opportunity, every intervalSeconds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitetia.demo.notifications.ToomNotificationService;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduledTask implements Runnable {
   public final ToomNotificationService service;
   public final int type;

   public ScheduledTask(ToomNotificationService service, int type) {
      this.service = service;
      this.type = type;
   }

   @Override
   public void run() {
      ToomNotificationService service = this.service;
      MonitorConfig config = service.config;
      switch (this.type) {
         case 0:
            CleanupNotifications.showPersistentNotification(service);
            service.handler.postDelayed(this, 300000L);
            return;
         case 1:
            this.sendTaskReminder(config);
            service.handler.postDelayed(this, config.timerSeconds * 1000L);
            return;
         default:
            service.postState("periodic");
            service.handler.postDelayed(this, config.intervalSeconds * 1000L);
            return;
      }
   }

   /**
    * The task recorded by recordScanResult is reminded of once it is delayed by
    * reminderDelaySeconds, up to perTaskLimit times, and dropped after reminderTtlHours. While it
    * is due, other reminder types wait for prioritySeconds.
    */
   private void sendTaskReminder(MonitorConfig config) {
      SharedPreferences prefs = this.service.getSharedPreferences("toom_notifications", Context.MODE_PRIVATE);
      try {
         JSONObject task = new JSONObject(prefs.getString("task", "{}"));
         String target = task.optString("target", null);
         if (target == null) {
            return;
         }
         long now = System.currentTimeMillis();
         long scanAt = task.getLong("scan_at");
         long dueAt = scanAt + config.reminderDelaySeconds * 1000L;
         if (now - scanAt >= config.reminderTtlHours * 3600000L) {
            prefs.edit().remove("task").apply();
            return;
         }
         int sent = task.optInt("sent", 0);
         if (now < dueAt || sent >= config.perTaskLimit) {
            return;
         }
         CleanupNotifications.taskPriorityUntil = Math.max(CleanupNotifications.taskPriorityUntil, dueAt + config.prioritySeconds * 1000L);
         if (CleanupNotifications.trySendNotification(this.service, "task_reminder", target, target)) {
            prefs.edit().putString("task", task.put("sent", sent + 1).toString()).apply();
         }
      } catch (JSONException e) {
         prefs.edit().remove("task").apply();
      }
   }
}
