/*
 * Notification view helpers.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.mitetia.demo.R;

public final class CommonUtils {
   private CommonUtils() {
   }

   /** Labels the call-to-action button and makes it open the intent. */
   public static void bindActionButton(Context context, RemoteViews views, String label, PendingIntent intent) {
      views.setTextViewText(R.id.toom_notification_cta, label);
      views.setContentDescription(R.id.toom_notification_cta, label);
      views.setOnClickPendingIntent(R.id.toom_notification_cta, intent);
   }
}
