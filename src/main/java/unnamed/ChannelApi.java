/*
 * The notification channels: the tools channel toomclean_tools_v2, the reminders channel
 * toomclean_reminders_v1 and their quiet foreground twins, and builders on them.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class ChannelApi {
   private ChannelApi() {
   }

   public static NotificationChannel findToolsChannel(NotificationManager manager) {
      return manager.getNotificationChannel("toomclean_tools_v2");
   }

   public static NotificationChannel findRemindersChannel(NotificationManager manager) {
      return manager.getNotificationChannel("toomclean_reminders_v1");
   }

   public static NotificationChannel createToolsChannel(String name, int importance) {
      return createChannel(importance, "toomclean_tools_v2", name);
   }

   public static NotificationChannel createRemindersChannel(String name) {
      return createChannel(NotificationManager.IMPORTANCE_HIGH, "toomclean_reminders_v1", name);
   }

   public static NotificationChannel createChannel(int importance, String id, String name) {
      return new NotificationChannel(id, name, importance);
   }

   /** No badge, and private on the lock screen like the notifications posted to it. */
   public static void applyDefaults(NotificationChannel channel) {
      channel.setShowBadge(false);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
   }

   public static void muteVibration(NotificationChannel channel) {
      channel.enableVibration(false);
   }

   public static Notification.Builder newBuilder(Context context, String channelId) {
      return new Notification.Builder(context, channelId);
   }
}
