/*
 * Base of the home-screen widget providers: every widget id is rendered by
 * CleanupUtils.updateWidget, which picks the content from the id's kind.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public abstract class WidgetUpdater extends AppWidgetProvider {
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      for (int id : appWidgetIds) {
         CleanupUtils.updateWidget(context, id);
      }
   }

   /** Renders every placed widget again with current figures. */
   public static void refreshState(Context context) {
      CleanupUtils.refreshAllWidgets(context);
   }
}
