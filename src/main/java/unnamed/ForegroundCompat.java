/*
 * Enters the foreground with the service type that API 34 requires, under the tools notification
 * id.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
   private ForegroundCompat() {
   }

   public static void startForeground(Service service, Notification notification) {
      service.startForeground(5200, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
   }
}
