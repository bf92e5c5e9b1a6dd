/*
 * Supplies one of the activity's answers, chosen by type: 0 the app's preferences
 * (turbo_secure_preferences, also read by the widgets), 1 the one-day network usage, 2 the app
 * cache sizes, 3 the user apps, 4 the user apps that are not stopped, 5 the notification switches,
 * 6 the per-app usage of the last day.
 */
package unnamed;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.mitetia.demo.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class PrefsSupplier implements ScanTask {
   public final MainActivity activity;
   public final int type;

   public PrefsSupplier(MainActivity activity, int type) {
      this.activity = activity;
      this.type = type;
   }

   @Override
   public Object call() {
      MainActivity activity = this.activity;
      switch (this.type) {
         case 0:
            return activity.getSharedPreferences("turbo_secure_preferences", Context.MODE_PRIVATE);
         case 1:
            return activity.getNetworkUsage(1);
         case 2:
            return activity.scanAppCaches(null);
         case 3:
            return activity.getAppList(false);
         case 4:
            return activity.getAppList(true);
         case 5:
            return this.notificationConfig();
         default:
            return this.usageStats();
      }
   }

   // The switches setNotificationConfig writes: the common one and one per user app, all on
   // until turned off.
   private Map notificationConfig() {
      SharedPreferences prefs = this.activity.getPrefs();
      List apps = new ArrayList();
      for (Object item : this.activity.getUserApps()) {
         ApplicationInfo info = (ApplicationInfo) item;
         apps.add(MapBuilder.of(new Entry("package", info.packageName),
               new Entry("name", info.loadLabel(this.activity.getPackageManager()).toString()),
               new Entry("enabled", prefs.getBoolean("notify_" + info.packageName, true))));
      }
      return MapBuilder.of(new Entry("common", prefs.getBoolean("Alert_Common_Config", true)), new Entry("apps", apps));
   }

   private Map usageStats() {
      if (!this.activity.hasUsageAccess()) {
         return MapBuilder.of(new Entry("granted", Boolean.FALSE), new Entry("apps", new ArrayList()));
      }
      long now = System.currentTimeMillis();
      UsageStatsManager manager = (UsageStatsManager) this.activity.getSystemService(Context.USAGE_STATS_SERVICE);
      Map<String, UsageStats> byPackage = manager.queryAndAggregateUsageStats(now - 86400000L, now);
      List apps = new ArrayList();
      for (Object item : this.activity.getUserApps()) {
         ApplicationInfo info = (ApplicationInfo) item;
         UsageStats stats = byPackage.get(info.packageName);
         if (stats != null) {
            apps.add(MapBuilder.of(new Entry("package", info.packageName),
                  new Entry("name", info.loadLabel(this.activity.getPackageManager()).toString()),
                  new Entry("foregroundTime", stats.getTotalTimeInForeground()),
                  new Entry("lastUsed", stats.getLastTimeUsed())));
         }
      }
      return MapBuilder.of(new Entry("granted", Boolean.TRUE), new Entry("apps", CollectionsKt.sortedWith(apps, new AppComparator(6))));
   }
}
