/*
 * Gathers device, app, cache, storage and network statistics and drives the permission requests
 * those statistics depend on. Each query method returns a map of named entries built with
 * MapBuilder. Most of them first call hasUsageAccess and return a reduced result with "granted"
 * set to false when usage access is missing. getUserApps supplies the shared list of non-system
 * apps that getAppList and getNetworkUsage start from. Only one permission request is open at a
 * time: requestPermission or requestNotificationPermission stores its callback, which is answered
 * in onRequestPermissionsResult or left to the delayed checks posted on mainHandler; onDestroy
 * cancels those checks and stops both single-thread executors.
 */
package com.mitetia.demo;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.AppComparator;
import unnamed.FlutterActivity;
import unnamed.BackgroundTask;
import unnamed.ChannelMessenger;
import unnamed.CleanupNotifications;
import unnamed.CleanupUtils;
import unnamed.ClearableChecker;
import unnamed.ClearableCheckerFactory;
import unnamed.DelayedPermissionCheck;
import unnamed.Entry;
import unnamed.LazyValue;
import unnamed.LifecycleState;
import unnamed.Logger;
import unnamed.MapBuilder;
import unnamed.MethodChannelHandler;
import unnamed.MethodResult;
import unnamed.PermissionTimeoutRunnable;
import unnamed.PrefsSupplier;
import unnamed.ScanProgressListener;
import unnamed.ScanTask;
import unnamed.StorageStatsQuery;
import unnamed.TransliteratorHolder;
import unnamed.WidgetUpdater;

public final class MainActivity extends FlutterActivity {
   public static final int DEFAULT_MODE = 0;

   /**
    * Callback for the POST_NOTIFICATIONS runtime request made with code 301. While it is non-null,
    * requestNotificationPermission rejects a second request with PERMISSION_PENDING.
    */
   public MethodResult pendingNotificationCallback;
   /**
    * Callback for the request started by requestPermission. It is stored only when no other
    * request is open, and onRequestPermissionsResult clears it before calling success, so a new
    * request can be started from inside that callback.
    */
   public MethodResult pendingPermissionCallback;
   /**
    * Set by onPause when the activity leaves the foreground while a request is open, as happens
    * when a settings screen is launched. It is reset to false at the start of every new request.
    */
   public boolean pausedWhilePending;
   /**
    * Taken from elapsedRealtime when a request starts; that clock is monotonic, so changes to the
    * wall clock do not affect it.
    */
   public long requestStartedAt;
   /**
    * Reset to false whenever requestPermission starts a new request.
    */
   public boolean permissionChecked;
   /**
    * Type of the latest accepted request, one of "storage", "usage" or "notifications".
    */
   public String currentPermission = "storage";
   /**
    * Bound to the main looper, so the delayed permission checks run on the UI thread. onDestroy
    * removes everything still queued on it.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * A single shared instance, posted by requestPermission and removed in onDestroy through the
    * same handler.
    */
   public final PermissionTimeoutRunnable permissionTimeoutCheck = new PermissionTimeoutRunnable(2, this);
   /**
    * The destroyed flag becomes true in onDestroy; it is an AtomicBoolean, so other threads see
    * the change.
    */
   public final LifecycleState lifecycleState;
   /**
    * Single worker thread, so its tasks run one at a time in submission order; shut down in
    * onDestroy.
    */
   public final ExecutorService ioExecutor;
   /**
    * Thread-safe queue of action strings from onNewIntent: "notify:" plus the notificationTool
    * extra, or the raw widgetKind extra.
    */
   public final ConcurrentLinkedQueue pendingActions;
   /**
    * Single worker thread used by runOnScanThread, so a scan waits for any earlier scan to finish.
    */
   public final ExecutorService scanExecutor;
   /**
    * Maps a canonical path to an Entry of last-modified time and length, rewritten on every
    * getFileInfo call; a concurrent map, so calls from different threads can update it.
    */
   public final ConcurrentHashMap fileInfoCache;
   public final Set trackedItems;
   public final LazyValue prefsProvider;
   public final LazyValue clearableChecker;
   /**
    * Set by cancelSpeedTest; a running speed test polls it and stops early.
    */
   public final AtomicBoolean speedTestCancel = new AtomicBoolean(false);

   public MainActivity() {
      LifecycleState state = new LifecycleState();
      state.destroyed = new AtomicBoolean(false);
      this.lifecycleState = state;
      this.ioExecutor = Executors.newSingleThreadExecutor();
      this.pendingActions = new ConcurrentLinkedQueue<>();
      this.scanExecutor = Executors.newSingleThreadExecutor();
      this.fileInfoCache = new ConcurrentHashMap<>();
      // Synchronized linked set: it keeps insertion order, ignores duplicates and can be shared
      // across threads.
      this.trackedItems = Collections.synchronizedSet(new LinkedHashSet<>());
      // Lazy, so SharedPreferences and the clearable checker are created on first use rather than
      // while the activity is being constructed.
      this.prefsProvider = new LazyValue(new PrefsSupplier(this, 0));
      this.clearableChecker = new LazyValue(new ClearableCheckerFactory());
   }

   /**
    * Reads the device-wide and own-uid byte counters, which count since boot. TrafficStats returns
    * a negative value for an unsupported counter, and each such value is clamped to 0, so callers
    * never see a negative count. The timestamp records when the snapshot was taken.
    */
   public static Map getNetworkTraffic() {
      long totalRx = TrafficStats.getTotalRxBytes();
      Entry received = new Entry("received", totalRx < 0L ? 0L : totalRx);
      long totalTx = TrafficStats.getTotalTxBytes();
      Entry sent = new Entry("sent", totalTx < 0L ? 0L : totalTx);
      long uidRx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
      Entry uidReceived = new Entry("uidReceived", uidRx < 0L ? 0L : uidRx);
      long uidTx = TrafficStats.getUidTxBytes(android.os.Process.myUid());
      Entry uidSent = new Entry("uidSent", uidTx >= 0L ? uidTx : 0L);
      return MapBuilder.of(new Entry[]{received, sent, uidReceived, uidSent, new Entry("timestamp", System.currentTimeMillis())});
   }

   /**
    * Builds one map per user app, holding its size, install time, last use and version, and sorts
    * the maps with AppComparator(0). When excludeStopped is true, apps carrying the stopped flag
    * are dropped. Any checked exception from the package manager, for example for a package
    * removed between listing and lookup, is rethrown unchecked through sneakyThrow.
    */
   public final List getAppList(boolean excludeStopped) {
      try {
         ArrayList userApps = this.getUserApps();
         ArrayList apps = new ArrayList<>();
         for (Object item : userApps) {
            ApplicationInfo info = (ApplicationInfo) item;
            if (excludeStopped && (info.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
               continue;
            }
            apps.add(item);
         }

         long now = System.currentTimeMillis();
         Map lastUsedTimes = MapsKt.emptyMap();
         // Last-used times are filled in only with usage access. Without it, or if any step below
         // throws, the map stays empty and every app reports lastUsed 0.
         if (this.hasUsageAccess() && !apps.isEmpty()) {
            try {
               Iterator iterator = apps.iterator();
               if (!iterator.hasNext()) {
                  throw new NoSuchElementException();
               }
               ApplicationInfo first = (ApplicationInfo) iterator.next();
               // The earliest firstInstallTime among the listed apps becomes the start of the
               // usage query window.
               long earliestInstall = this.getPackageManager().getPackageInfo(first.packageName, 0).firstInstallTime;
               while (iterator.hasNext()) {
                  ApplicationInfo next = (ApplicationInfo) iterator.next();
                  long installTime = this.getPackageManager().getPackageInfo(next.packageName, 0).firstInstallTime;
                  if (earliestInstall > installTime) {
                     earliestInstall = installTime;
                  }
               }

               UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService("usagestats");
               // The window runs from one day (86,400,000 ms) before the earliest install to one
               // day after now. With the earliest install at T, it is [T - 86400000, now +
               // 86400000], so records near either edge are still included.
               List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, earliestInstall - 86400000L, now + 86400000L);
               // A package can appear in several usage records, so the records are grouped by
               // package and the next loop keeps only the largest getLastTimeUsed; values of 1000
               // and 5000 reduce to 5000.
               LinkedHashMap<String, List<UsageStats>> byPackage = new LinkedHashMap<>();
               for (UsageStats stats : usageStats) {
                  String packageName = stats.getPackageName();
                  List<UsageStats> group = byPackage.get(packageName);
                  if (group == null) {
                     group = new ArrayList<>();
                     byPackage.put(packageName, group);
                  }
                  group.add(stats);
               }

               Map<String, Long> latestUse = new LinkedHashMap<>(MapBuilder.capacityFor(byPackage.size()));
               for (Map.Entry<String, List<UsageStats>> entry : byPackage.entrySet()) {
                  Iterator<UsageStats> statsIterator = entry.getValue().iterator();
                  if (!statsIterator.hasNext()) {
                     throw new NoSuchElementException();
                  }
                  long lastTimeUsed = statsIterator.next().getLastTimeUsed();
                  while (statsIterator.hasNext()) {
                     long other = statsIterator.next().getLastTimeUsed();
                     if (lastTimeUsed < other) {
                        lastTimeUsed = other;
                     }
                  }
                  latestUse.put(entry.getKey(), lastTimeUsed);
               }
               lastUsedTimes = latestUse;
            } catch (Exception ignored) {
            }
         }

         ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
         for (Object item : apps) {
            ApplicationInfo info = (ApplicationInfo) item;
            PackageInfo pkg = this.getPackageManager().getPackageInfo(info.packageName, 0);
            long size;
            boolean ok;
            // Storage stats need usage access and API 26. Without them, or when the query throws
            // for one package, size is 0 and sizeAvailable is false, so callers can tell a missing
            // size from an empty app.
            if (this.hasUsageAccess() && Build.VERSION.SDK_INT >= 26) {
               try {
                  StorageStatsManager statsManager = this.getSystemService(StorageStatsManager.class);
                  StorageStats stats = StorageStatsQuery.queryStats(statsManager, info.packageName, android.os.Process.myUserHandle());
                  // The reported size is getAppBytes plus getDataBytes.
                  size = stats.getAppBytes() + stats.getDataBytes();
                  ok = true;
               } catch (Exception e) {
                  ok = false;
                  size = 0L;
               }
            } else {
               ok = false;
               size = 0L;
            }

            String label = info.loadLabel(this.getPackageManager()).toString();
            String sortName = TransliteratorHolder.getInstance().transliterate(label);
            // An app with no usage record gets lastUsed 0.
            Long lastUsed = (Long) lastUsedTimes.get(info.packageName);
            String version = pkg.versionName;
            // versionName can be null; it is replaced with an empty string, so the map never holds
            // null for the version.
            if (version == null) {
               version = "";
            }
            // Every app here passed the getUserApps filter, so "system" is always FALSE.
            result.add(MapBuilder.of(new Entry[]{
                  new Entry("name", label),
                  new Entry("sortName", sortName),
                  new Entry("package", info.packageName),
                  new Entry("size", size),
                  new Entry("sizeAvailable", ok),
                  new Entry("installTime", pkg.firstInstallTime),
                  new Entry("lastUsed", lastUsed != null ? lastUsed.longValue() : 0L),
                  new Entry("system", Boolean.FALSE),
                  new Entry("version", version)}));
         }
         return CollectionsKt.sortedWith(result, new AppComparator(0));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Wraps the task, this activity and the callback in a BackgroundTask and queues it on
    * scanExecutor, so it runs off the calling thread.
    */
   public final void runOnScanThread(MethodResult callback, ScanTask task) {
      this.scanExecutor.execute(new BackgroundTask(task, this, callback, 2));
   }

   /**
    * Reports per-app cache sizes. Without usage access it returns granted false and no apps. Below
    * API 26 it returns granted true, no apps and unsupported true, because StorageStatsManager
    * exists only from API 26.
    */
   public final Map scanAppCaches(ScanProgressListener progressListener) {
      boolean granted = this.hasUsageAccess();
      EmptyList noApps = EmptyList.INSTANCE;
      if (!granted) {
         return MapBuilder.of(new Entry[]{new Entry("granted", Boolean.FALSE), new Entry("apps", noApps)});
      }
      if (Build.VERSION.SDK_INT < 26) {
         return MapBuilder.of(new Entry[]{new Entry("granted", Boolean.TRUE), new Entry("apps", noApps), new Entry("unsupported", Boolean.TRUE)});
      }

      StorageStatsManager statsManager = this.getSystemService(StorageStatsManager.class);
      ArrayList cacheEntries = new ArrayList<>();
      List<ApplicationInfo> installed = this.getPackageManager().getInstalledApplications(0);
      ArrayList candidates = new ArrayList<>();
      // Applies the same filter as getUserApps: this package and system or updated system apps are
      // skipped.
      for (ApplicationInfo info : installed) {
         if (!Intrinsics.areEqual(info.packageName, this.getPackageName()) && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
            candidates.add(info);
         }
      }

      Iterator iterator = candidates.iterator();
      int unavailable = 0;
      int processed = 0;
      while (iterator.hasNext()) {
         processed++;
         ApplicationInfo info = (ApplicationInfo) iterator.next();
         if (progressListener != null) {
            // Progress is reported before each app is queried, as (position, total) counting from
            // 1, for example 1/40 up to 40/40, on the calling thread.
            progressListener.onProgress(processed, candidates.size());
         }

         if (!Intrinsics.areEqual(info.packageName, this.getPackageName()) && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
            try {
               StorageStats stats = StorageStatsQuery.queryStats(statsManager, info.packageName, android.os.Process.myUserHandle());
               long cacheSize;
               // From API 31 only external cache bytes are counted; earlier releases use
               // getCacheBytes.
               if (Build.VERSION.SDK_INT >= 31) {
                  cacheSize = stats.getExternalCacheBytes();
               } else {
                  cacheSize = stats.getCacheBytes();
               }

               // an unchanged size since the last recorded value is not reported
               if (this.getPrefs().getLong("cache_size_" + info.packageName, -1L) == cacheSize) {
                  cacheSize = 0L;
               }

               // Zero sizes, including those suppressed just above, are left out. Byte counts are
               // never negative, so the -1 default never matches, and an app with no stored value
               // is reported whenever its cache is non-empty.
               if (cacheSize > 0L) {
                  cacheEntries.add(MapBuilder.of(new Entry[]{
                        new Entry("name", info.loadLabel(this.getPackageManager()).toString()),
                        new Entry("package", info.packageName),
                        new Entry("size", cacheSize)}));
               }
            } catch (Exception e) {
               // A failed query is counted in unavailable instead of aborting the scan, so one bad
               // package does not hide the others.
               unavailable++;
            }
         }
      }

      List sorted = CollectionsKt.sortedWith(cacheEntries, new AppComparator(1));
      return MapBuilder.of(new Entry[]{new Entry("granted", Boolean.TRUE), new Entry("apps", sorted), new Entry("unavailable", unavailable)});
   }

   /**
    * Returns wifi and mobile bytes per app and for the whole device between start and now. Period
    * 0 starts at the beginning of the current month, 30 starts 30 days back (2,592,000,000 ms) and
    * any other value starts one day back. Without usage access only the window is returned.
    */
   public final Map getNetworkUsage(int period) {
      Integer typeWifi = ConnectivityManager.TYPE_WIFI;
      Integer typeMobile = ConnectivityManager.TYPE_MOBILE;
      long now = System.currentTimeMillis();
      long start;
      if (period == 0) {
         // start becomes 00:00:00.000 on day 1 of this month in the default time zone.
         Calendar calendar = Calendar.getInstance();
         calendar.set(Calendar.DAY_OF_MONTH, 1);
         calendar.set(Calendar.HOUR_OF_DAY, 0);
         calendar.set(Calendar.MINUTE, 0);
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);
         start = calendar.getTimeInMillis();
      } else {
         start = now - (period != 30 ? 1 : 30) * 86400000L;
      }

      if (!this.hasUsageAccess()) {
         return MapBuilder.of(new Entry[]{
               new Entry("granted", Boolean.FALSE),
               new Entry("apps", EmptyList.INSTANCE),
               new Entry("start", start),
               new Entry("end", now)});
      }

      NetworkStatsManager statsManager = (NetworkStatsManager) this.getSystemService("netstats");
      ArrayList errors = new ArrayList<>();
      // Device totals: index 0 holds wifi and index 1 holds mobile, following the order of the
      // type list.
      long[] totals = {0L, 0L};
      ArrayList userApps = this.getUserApps();
      ArrayList namedApps = new ArrayList<>();
      for (Object item : userApps) {
         // Only apps with a non-empty package name are kept; the others get no entry.
         String name = ((ApplicationInfo) item).packageName;
         if (name != null && name.length() != 0) {
            namedApps.add(item);
         }
      }

      ArrayList appUsage = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(namedApps, 10));
      for (Object item : namedApps) {
         ApplicationInfo app = (ApplicationInfo) item;
         // Per-app byte counts, with index 0 for wifi and 1 for mobile, following the order of the
         // type list below.
         long[] total = {0L, 0L};
         Iterator types = CollectionsKt.listOf(new Integer[]{typeWifi, typeMobile}).iterator();
         int index = 0;
         while (types.hasNext()) {
            int networkType = ((Number) types.next()).intValue();
            try {
               NetworkStats stats = statsManager.queryDetailsForUid(networkType, null, start, now, app.uid);
               Throwable failure = null;
               // The inner try records any throwable so that closeFinally closes the stats object
               // in every case. The outer catch then turns the failure into an entry in errors.
               try {
                  NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                  while (stats.hasNextBucket()) {
                     stats.getNextBucket(bucket);
                     // Each bucket adds its received plus sent bytes; rx 1200 and tx 300 add 1500.
                     total[index] += bucket.getRxBytes() + bucket.getTxBytes();
                  }
               } catch (Throwable t) {
                  failure = t;
                  throw t;
               } finally {
                  AutoCloseableKt.closeFinally(stats, failure);
               }
            } catch (Exception e) {
               // A failure does not stop the loop. It appends an entry such as
               // "<package>:1:SecurityException", and that type keeps whatever was summed before
               // the failure.
               errors.add(app.packageName + ":" + networkType + ":" + e.getClass().getSimpleName());
            }
            index++;
         }

         long sum = 0L;
         // The total is the sum of wifi and mobile, e.g. 1500 + 700 = 2200.
         for (int i = 0; i < 2; i++) {
            sum += total[i];
         }
         appUsage.add(MapBuilder.of(new Entry[]{
               new Entry("package", app.packageName),
               new Entry("name", app.loadLabel(this.getPackageManager()).toString()),
               new Entry("wifi", total[0]),
               new Entry("mobile", total[1]),
               new Entry("total", sum)}));
      }

      List sortedApps = CollectionsKt.sortedWith(appUsage, new AppComparator(2));
      Iterator types = CollectionsKt.listOf(new Integer[]{typeWifi, typeMobile}).iterator();
      int index = 0;
      while (types.hasNext()) {
         int networkType = ((Number) types.next()).intValue();
         try {
            // Device totals come from querySummaryForDevice over the same window and are
            // independent of the per-app sums, so they also cover apps not listed above.
            NetworkStats.Bucket summary = statsManager.querySummaryForDevice(networkType, null, start, now);
            totals[index] = summary.getRxBytes() + summary.getTxBytes();
         } catch (Exception e) {
            errors.add("device:" + networkType + ":" + e.getClass().getSimpleName());
         }
         index++;
      }

      // Only period 1 stores the device totals in prefs, as wifi_traffic and mobile_traffic; apply
      // writes them asynchronously.
      if (period == 1) {
         this.getPrefs().edit().putLong("wifi_traffic", totals[0]).putLong("mobile_traffic", totals[1]).apply();
      }

      return MapBuilder.of(new Entry[]{
            new Entry("granted", Boolean.TRUE),
            new Entry("apps", sortedApps),
            new Entry("wifi", totals[0]),
            new Entry("mobile", totals[1]),
            new Entry("start", start),
            new Entry("end", now),
            new Entry("errors", errors)});
   }

   /**
    * The order matters. Delayed checks are removed first, so none runs after destroy. The
    * destroyed flag is then set for background work. Finally both executors stop accepting tasks,
    * although tasks already queued may still finish.
    */
   @Override
   public final void onDestroy() {
      this.mainHandler.removeCallbacksAndMessages(null);
      this.lifecycleState.destroyed.set(true);
      this.ioExecutor.shutdown();
      this.scanExecutor.shutdown();
      super.onDestroy();
   }

   /**
    * The Dart side reaches the activity through the method channel com.mitetia.demo/device.
    */
   @Override
   public final void configureFlutterEngine(ChannelMessenger messenger) {
      super.configureFlutterEngine(messenger);
      messenger.setMethodCallHandler("com.mitetia.demo/device", new MethodChannelHandler(this));
   }

   /**
    * A notification tap or widget click that starts the activity is handled as one that reaches
    * it while it runs.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState == null) {
         this.onNewIntent(this.getIntent());
      }
   }

   @Override
   public final void onStart() {
      super.onStart();
      CleanupNotifications.onVisibilityChanged(this, true);
   }

   @Override
   public final void onStop() {
      CleanupNotifications.onVisibilityChanged(this, false);
      super.onStop();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
      CleanupNotifications.handleClickIntent(this, intent);
      String notificationTool = intent.getStringExtra("notificationTool");
      if (notificationTool != null) {
         this.pendingActions.add("notify:".concat(notificationTool));
         intent.removeExtra("notificationTool");
      }

      String widgetAction = intent.getStringExtra("widgetKind");
      if (widgetAction != null) {
         this.pendingActions.add(widgetAction);
      }
   }

   @Override
   public final void onPause() {
      if (this.pendingPermissionCallback != null) {
         this.pausedWhilePending = true;
      }

      super.onPause();
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 101) {
         MethodResult pendingCallback = this.pendingPermissionCallback;
         if (pendingCallback != null) {
            this.pendingPermissionCallback = null;
            pendingCallback.success(Intrinsics.areEqual(this.getPermissionStatus().get("storage"), Boolean.TRUE));
         }
      }

      if (requestCode == 301) {
         MethodResult notificationCallback = this.pendingNotificationCallback;
         this.pendingNotificationCallback = null;
         if (notificationCallback != null) {
            Integer firstResult;
            if (grantResults.length == 0) {
               firstResult = null;
            } else {
               firstResult = grantResults[0];
            }

            notificationCallback.success(firstResult != null && firstResult == PackageManager.PERMISSION_GRANTED);
         }

         Integer granted = null;
         if (grantResults.length != 0) {
            granted = grantResults[0];
         }

         if (granted != null && granted == PackageManager.PERMISSION_GRANTED) {
            CleanupNotifications.startNotifications(this);
         }
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      CleanupNotifications.startNotifications(this);
      WidgetUpdater.refreshState(this);
      CleanupUtils.refreshAllWidgets(this);
   }

   /**
    * The first call builds the preferences through PrefsSupplier; later calls return the same
    * instance.
    */
   public final SharedPreferences getPrefs() {
      return (SharedPreferences) this.prefsProvider.get();
   }

   /**
    * True only when the app op mode is 0 (MODE_ALLOWED); default, ignored or errored modes count
    * as no access.
    */
   public final boolean hasUsageAccess() {
      AppOpsManager appOps = (AppOpsManager) this.getSystemService("appops");
      return appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), this.getPackageName()) == AppOpsManager.MODE_ALLOWED;
   }

   /**
    * Builds four booleans. Storage means all-files access from API 30 and the read permission
    * before that. postNotifications is the runtime permission from API 33 and the app-level
    * notifications switch before that. notifications is true when this package appears among the
    * enabled notification listeners.
    */
   public final Map getPermissionStatus() {
      int sdk = Build.VERSION.SDK_INT;
      boolean listenerEnabled = false;
      boolean postOk;
      if (sdk >= 33) {
         postOk = this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
      } else {
         NotificationManager notifier = (NotificationManager) this.getSystemService("notification");
         postOk = notifier.areNotificationsEnabled();
      }

      Boolean storageOk = sdk >= 30 ? Environment.isExternalStorageManager()
            : this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
      Boolean usageOk = this.hasUsageAccess();
      String listeners = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
      if (listeners != null) {
         // The setting holds flattened component names separated by ':'; "a.b/.X:c.d/.Y" gives the
         // packages a.b and c.d. Parts that cannot be parsed are skipped, and a null setting
         // leaves the flag false.
         Iterable parts = StringsKt.split(listeners, new char[]{':'}, false, 0);
         ArrayList packages = new ArrayList<>();
         for (String part : (Iterable<String>) parts) {
            ComponentName componentName = ComponentName.unflattenFromString(part);
            String packageName;
            if (componentName != null) {
               packageName = componentName.getPackageName();
            } else {
               packageName = null;
            }
            if (packageName != null) {
               packages.add(packageName);
            }
         }
         if (packages.contains(this.getPackageName())) {
            listenerEnabled = true;
         }
      }

      return MapBuilder.of(new Entry[]{
            new Entry("postNotifications", postOk),
            new Entry("storage", storageOk),
            new Entry("usage", usageOk),
            new Entry("notifications", listenerEnabled)});
   }

   /**
    * Accepts "storage", "usage" or "notifications". An unknown type only logs a warning, a type
    * already granted is answered true at once, and a request made while another is open fails with
    * PERMISSION_PENDING. Otherwise the request state is reset and recorded before any dialog or
    * screen opens.
    */
   public final void requestPermission(String type, MethodResult callback) {
      Handler handler = this.mainHandler;
      if (!CollectionsKt.listOf(new String[]{"storage", "usage", "notifications"}).contains(type)) {
         Logger.warn("Unsupported permission");
      } else if (Intrinsics.areEqual(this.getPermissionStatus().get(type), Boolean.TRUE)) {
         callback.success(Boolean.TRUE);
      } else if (this.pendingPermissionCallback != null) {
         callback.error("PERMISSION_PENDING", "A permission request is already open", null);
      } else {
         this.currentPermission = type;
         this.pendingPermissionCallback = callback;
         this.pausedWhilePending = false;
         this.requestStartedAt = SystemClock.elapsedRealtime();
         this.permissionChecked = false;
         // Below API 30, storage uses the runtime dialog, answered in onRequestPermissionsResult
         // with code 101; every other case opens a settings screen.
         if (type.equals("storage") && Build.VERSION.SDK_INT < 30) {
            this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);
         } else {
            try {
               String listenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
               Intent intent;
               if (type.equals("storage")) {
                  intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + this.getPackageName()));
               } else if (type.equals("usage")) {
                  intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS", Uri.parse("package:" + this.getPackageName()));
               } else {
                  // From API 30 the listener detail screen opens for this app's
                  // TurboNotificationService component; earlier releases open the general listener
                  // list.
                  intent = Build.VERSION.SDK_INT < 30 ? new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS") : (new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS")).putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", (new ComponentName(this, TurboNotificationService.class)).flattenToString());
               }

               try {
                  this.startActivity(intent);
               } catch (ActivityNotFoundException e) {
                  // If the specific screen cannot be found, usage falls back to the generic
                  // usage-access screen and the other types fall back to the listener list.
                  this.startActivity(new Intent(type.equals("usage") ? "android.settings.USAGE_ACCESS_SETTINGS" : listenerSettings));
               }

               // Two checks are posted on the main thread: DelayedPermissionCheck after 450 ms and
               // the shared timeout check after 600 ms.
               handler.postDelayed(new DelayedPermissionCheck(3, this, type), 450L);
               handler.postDelayed(this.permissionTimeoutCheck, 600L);
            } catch (Exception e) {
               this.pendingPermissionCallback = null;
               callback.error("PERMISSION_SETTINGS", e.getMessage(), null);
            }
         }
      }
   }

   /**
    * Answers true if notifications are already allowed and fails with PERMISSION_PENDING while a
    * request is open. Below API 33 there is no runtime permission to ask for, so it answers false.
    * Otherwise it shows the dialog with code 301, which is answered in onRequestPermissionsResult.
    */
   public final void requestNotificationPermission(MethodResult callback) {
      if (Intrinsics.areEqual(this.getPermissionStatus().get("postNotifications"), Boolean.TRUE)) {
         callback.success(Boolean.TRUE);
      } else if (this.pendingNotificationCallback != null) {
         callback.error("PERMISSION_PENDING", "Notification permission request is already open", null);
      } else if (Build.VERSION.SDK_INT < 33) {
         callback.success(Boolean.FALSE);
      } else {
         this.pendingNotificationCallback = callback;
         this.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 301);
      }
   }

   /**
    * Opens the all-files access screen on API 30 and later; earlier releases ask for read and
    * write with code 101. No callback is stored here.
    */
   public final void requestStorageAccess() {
      if (Build.VERSION.SDK_INT >= 30) {
         this.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + this.getPackageName())));
      } else {
         this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
      }
   }

   /**
    * Resolves the canonical path, which can throw IOException, and records the modified time and
    * length in fileInfoCache. It returns the name, path, size, modified time, lowercase extension,
    * clearable flag and fileType.
    */
   public final Map getFileInfo(File file) throws IOException {
      String canonicalPath = file.getCanonicalPath();
      this.fileInfoCache.put(canonicalPath, new Entry(file.lastModified(), file.length()));
      Entry nameEntry = new Entry("name", file.getName());
      Entry pathEntry = new Entry("path", canonicalPath);
      Entry sizeEntry = new Entry("size", file.length());
      Entry modifiedEntry = new Entry("modified", file.lastModified());
      String fileName = file.getName();
      // The extension is the text after the last dot: "Photo.JPG" gives "jpg", "a.tar.gz" gives
      // "gz" and ".nomedia" gives "nomedia". A name with no dot gives "", and so does an empty
      // name, because a negative fromIndex returns -1.
      int dot = fileName.lastIndexOf('.', fileName.length() - 1);
      String extension = dot == -1 ? "" : fileName.substring(dot + 1, fileName.length());
      Locale locale = Locale.ROOT;
      Entry extensionEntry = new Entry("extension", extension.toLowerCase(locale));
      // Whether the file is clearable is decided by the lazily created ClearableChecker.
      Entry clearableEntry = new Entry("clearable", ((ClearableChecker) this.clearableChecker.get()).isClearable(file));

      String typeName = file.getName();
      int typeDot = typeName.lastIndexOf('.', typeName.length() - 1);
      String typeExtension = typeDot != -1 ? typeName.substring(typeDot + 1, typeName.length()) : "";
      typeExtension = typeExtension.toLowerCase(locale);

      // 0 image, 1 video, 2 other, 3 audio, 4 document, 5 archive, 6 app package
      int fileType;
      // Any extension not listed, including an empty one, falls through to type 2.
      switch (typeExtension) {
         case "bmp":
         case "cr2":
         case "gif":
         case "ico":
         case "jpg":
         case "nef":
         case "png":
         case "psd":
         case "raw":
         case "svg":
         case "tif":
         case "avif":
         case "heic":
         case "heif":
         case "jpeg":
         case "tiff":
         case "webp":
            fileType = 0;
            break;
         case "qt":
         case "rm":
         case "ts":
         case "3g2":
         case "3gp":
         case "asf":
         case "avi":
         case "f4v":
         case "flv":
         case "m2v":
         case "m4v":
         case "mkv":
         case "mp4":
         case "mov":
         case "mpg":
         case "mts":
         case "ogv":
         case "swf":
         case "vob":
         case "wmv":
         case "divx":
         case "h264":
         case "mpeg":
         case "rmvb":
         case "webm":
            fileType = 1;
            break;
         case "aac":
         case "amr":
         case "m4a":
         case "mp3":
         case "ogg":
         case "wav":
         case "flac":
         case "opus":
            fileType = 3;
            break;
         case "doc":
         case "pdf":
         case "ppt":
         case "txt":
         case "xls":
         case "docx":
         case "pptx":
         case "xlsx":
            fileType = 4;
            break;
         case "z":
         case "7z":
         case "gz":
         case "lz":
         case "xz":
         case "bz2":
         case "cab":
         case "iso":
         case "jar":
         case "rar":
         case "tar":
         case "tgz":
         case "zip":
         case "lzma":
            fileType = 5;
            break;
         case "apk":
         case "apks":
         case "xapk":
            fileType = 6;
            break;
         default:
            fileType = 2;
            break;
      }

      return MapBuilder.of(new Entry[]{nameEntry, pathEntry, sizeEntry, modifiedEntry, extensionEntry, clearableEntry, new Entry("fileType", fileType)});
   }

   /**
    * Collects screen bounds, storage totals for the external storage volume, memory, battery,
    * build details and a traffic snapshot.
    */
   public final Map getDeviceInfo() throws IOException {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
      ((ActivityManager) this.getSystemService("activity")).getMemoryInfo(mem);
      BatteryManager battMgr = (BatteryManager) this.getSystemService("batterymanager");
      // Passing a null receiver reads the sticky battery broadcast without registering anything.
      // When that broadcast is null, every battery extra falls back to 0 or "Unknown".
      Intent batteryStatus = this.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      int sdk = Build.VERSION.SDK_INT;
      Rect bounds;
      if (sdk >= 30) {
         // API 30 and later use the maximum window bounds; earlier releases build the rectangle
         // from the display metrics.
         bounds = this.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
      } else {
         bounds = new Rect(0, 0, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels);
      }

      // The temperature extra is in tenths of a degree Celsius, so 325 becomes 32.5.
      double temperature = (batteryStatus != null ? batteryStatus.getIntExtra("temperature", 0) : 0) / 10.0;
      int voltage = batteryStatus != null ? batteryStatus.getIntExtra("voltage", 0) : 0;
      String technology;
      if (batteryStatus == null || (technology = batteryStatus.getStringExtra("technology")) == null) {
         technology = "Unknown";
      }
      int health = batteryStatus != null ? batteryStatus.getIntExtra("health", 0) : 0;

      return MapBuilder.of(new Entry[]{
            new Entry("screenWidth", bounds.width()),
            new Entry("screenHeight", bounds.height()),
            new Entry("storageTotal", stat.getTotalBytes()),
            new Entry("storageFree", stat.getAvailableBytes()),
            new Entry("memoryTotal", mem.totalMem),
            new Entry("memoryFree", mem.availMem),
            new Entry("batteryLevel", battMgr.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)),
            new Entry("batteryCharging", battMgr.isCharging()),
            new Entry("batteryTemperature", temperature),
            new Entry("batteryVoltage", voltage),
            new Entry("batteryTechnology", technology),
            new Entry("batteryHealth", health),
            new Entry("manufacturer", Build.MANUFACTURER),
            new Entry("model", Build.MODEL),
            new Entry("androidVersion", Build.VERSION.RELEASE),
            new Entry("sdk", sdk),
            new Entry("cpu", String.join(", ", Build.SUPPORTED_ABIS)),
            new Entry("network", getNetworkTraffic())});
   }

   /**
    * Returns the installed apps other than this one that carry no system flags; getAppList and
    * getNetworkUsage build on this list.
    */
   public final ArrayList getUserApps() {
      List<ApplicationInfo> installed = this.getPackageManager().getInstalledApplications(0);
      ArrayList list = new ArrayList<>();
      for (ApplicationInfo info : installed) {
         // skip this app and system or updated system apps (FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP)
         if (!Intrinsics.areEqual(info.packageName, this.getPackageName()) && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
            list.add(info);
         }
      }
      return list;
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
