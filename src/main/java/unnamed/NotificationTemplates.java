/*
 * The reminder templates CleanupNotifications.buildNotificationView can draw; the config may name
 * only these.
 */
package unnamed;

import java.util.List;

public final class NotificationTemplates {
   public static final List<String> ids = List.of("junk", "app_installed", "app_uninstalled", "images", "videos",
         "battery", "screenshots", "apks", "large", "duplicatePhotos", "appCache", "notifications", "downloads");

   private NotificationTemplates() {
   }
}
