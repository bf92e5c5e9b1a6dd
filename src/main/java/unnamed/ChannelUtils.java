/*
 * The legacy tools channel that toomclean_tools_v2 replaces, and muting a channel's sound.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelUtils {
   private ChannelUtils() {
   }

   public static NotificationChannel findLegacyToolsChannel(NotificationManager manager) {
      return manager.getNotificationChannel("toomclean_tools_v1");
   }

   public static void muteSound(NotificationChannel channel) {
      channel.setSound(null, null);
   }
}
