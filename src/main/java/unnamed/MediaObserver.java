/*
 * Watches the media store for the notification service: a change re-arms the periodic reminder
 * opportunity, one interval after the change.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.mitetia.demo.notifications.ToomNotificationService;

public final class MediaObserver extends ContentObserver {
   public final ToomNotificationService service;

   public MediaObserver(ToomNotificationService service, Handler handler, int type) {
      super(handler);
      this.service = service;
   }

   @Override
   public void onChange(boolean selfChange) {
      ToomNotificationService service = this.service;
      service.handler.removeCallbacks(service.scanTask);
      service.handler.postDelayed(service.scanTask, service.config.intervalSeconds * 1000L);
   }
}
