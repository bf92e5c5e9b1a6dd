/*
 * Applies the app's language to the activity's resources.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;

public final class Localization {
   private Localization() {
   }

   public static void applyLanguage(Activity activity) {
      Resources resources = activity.getResources();
      resources.updateConfiguration(LocaleHelper.configuration(activity), resources.getDisplayMetrics());
   }
}
