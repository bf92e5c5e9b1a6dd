/*
 * Drives MainActivity through its device channel the way the Dart side does, and checks each reply
 * against Robolectric shadows set up beforehand. Each test gets a fresh activity from Dart.start.
 * The helpers then seed packages, storage stats, usage stats, app ops and a fake network stats
 * service before the call is made. Most replies are compared as whole map strings, so key order
 * and number formatting are checked too. Permission requests are sent with a zero timeout and
 * answered later by advancing the main looper's clock with idle, which is how delayed and
 * timed-out answers are observed.
 */
package com.mitetia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.mitetia.demo.notifications.ToomNotificationService;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The device, app, network and permission calls, made through the channel as the Dart side makes them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
   /**
    * The app's own package. It is the package for app ops, the data of settings-screen URIs and
    * the prefix of its notification listener component.
    */
   static final String ME = "com.mitetia.demo";
   /**
    * JUnit creates a new instance for each test method, so every test starts its own activity with
    * fresh shadows.
    */
   final Dart dart = Dart.start();
   final MainActivity activity = dart.activity;

   /**
    * Uses the 20 second default wait and fails unless the reply is a success. An error reply's
    * message becomes the assertion message.
    */
   Object value(String method, Object arguments) {
      Dart.Reply reply = dart.call(method, arguments);
      assertEquals(reply.message, "success", reply.kind);
      return reply.value;
   }

   void op(String op, int uid, int mode) {
      shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(op, uid, ME, mode);
   }

   /**
    * Sets the usage-stats op for this process's uid: allowed becomes MODE_ALLOWED, denied becomes
    * MODE_IGNORED.
    */
   void usageAccess(boolean allowed) {
      op(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
   }

   /**
    * Every package gets firstInstallTime 1000, which is why each expected map shows
    * installTime=1000. A null version is expected back as an empty "version=".
    */
   void install(String pkg, String label, int flags, String version, int uid) {
      PackageInfo info = new PackageInfo();
      info.packageName = pkg;
      info.versionName = version;
      info.firstInstallTime = 1000;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      info.applicationInfo.nonLocalizedLabel = label;
      info.applicationInfo.flags = flags;
      info.applicationInfo.uid = uid;
      shadowOf(activity.getPackageManager()).installPackage(info);
   }

   /**
    * Registers the stats under UUID_DEFAULT and this process's user, the volume and user that
    * StorageStatsQuery asks about.
    */
   void stats(String pkg, long code, long data, long externalCache) {
      StorageStats stats = new StorageStats();
      stats.codeBytes = code;
      stats.dataBytes = data;
      stats.externalCacheBytes = externalCache;
      shadowOf(activity.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
   }

   /**
    * Each call adds another entry covering the last second. The apps test adds lastUsed 5000 and
    * then 7000 for a.app and expects 7000, the later value.
    */
   void used(String pkg, long foreground, long lastUsed) {
      shadowOf(activity.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(System.currentTimeMillis() - 1000)
                  .setLastTimeStamp(System.currentTimeMillis()).setTotalTimeInForeground(foreground).setLastTimeUsed(lastUsed).build());
   }

   /**
    * Advances the main looper's clock by the duration and runs every post that falls due,
    * including delayed checks and timeouts.
    */
   void idle(Duration duration) {
      shadowOf(Looper.getMainLooper()).idleFor(duration);
   }

   @Test
   @Config(qualifiers = "w400dp-h800dp-xhdpi")
   public void snapshotReadsTheDeviceWithBatteryFallbacks() {
      // Registers 1000 blocks, 600 free and 500 available. With the shadow's 4096-byte blocks,
      // storageTotal is 1000*4096=4096000 and storageFree is 500*4096=2048000, so free space comes
      // from the available count, not the free count.
      ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      memory.totalMem = 8000;
      memory.availMem = 3000;
      shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
      shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
      shadowOf(activity.getSystemService(BatteryManager.class)).setIsCharging(true);
      ShadowBuild.setManufacturer("Acme");
      ShadowBuild.setModel("X1");
      ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "x86_64"});
      ShadowTrafficStats.setTotalRxBytes(1000);

      Map snapshot = (Map) value("snapshot", null);
      // The network entry is removed before the string comparison. It is checked only for the
      // received count set at 530.
      assertEquals(1000L, ((Map) snapshot.remove("network")).get("received"));
      // With no battery broadcast sent yet, temperature, voltage, technology and health are
      // expected as the fallbacks 0.0, 0, Unknown and 0. The ABIs come back joined with ", ".
      assertEquals("{screenWidth=800, screenHeight=1600, storageTotal=4096000, storageFree=2048000, memoryTotal=8000, memoryFree=3000,"
            + " batteryLevel=77, batteryCharging=true, batteryTemperature=0.0, batteryVoltage=0, batteryTechnology=Unknown, batteryHealth=0,"
            + " manufacturer=Acme, model=X1, androidVersion=15, sdk=35, cpu=arm64-v8a, x86_64}", snapshot.toString());

      // A sticky battery broadcast replaces the fallbacks. The temperature extra 325 is expected
      // as 32.5, i.e. divided by ten.
      activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 325).putExtra("voltage", 4100)
            .putExtra("technology", "Li-ion").putExtra("health", 2));
      snapshot = (Map) value("snapshot", null);
      assertEquals(List.of(32.5, 4100, "Li-ion", 2), List.of(snapshot.get("batteryTemperature"), snapshot.get("batteryVoltage"),
            snapshot.get("batteryTechnology"), snapshot.get("batteryHealth")));
   }

   @Test
   public void networkReportsTrafficCountersClampedAtZero() {
      ShadowTrafficStats.setTotalRxBytes(5000);
      ShadowTrafficStats.setTotalTxBytes(700);
      long before = System.currentTimeMillis();
      Map network = (Map) value("network", null);
      // The timestamp is the time of the call, so it is only bounded from below and then removed
      // from the exact comparison.
      assertTrue((Long) network.remove("timestamp") >= before);
      // The own-uid counters are unsupported here (-1).
      assertEquals("{received=5000, sent=700, uidReceived=0, uidSent=0}", network.toString());
   }

   @Test
   public void permissionStatusReadsEachGrant() {
      shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
      // The setting is a colon-separated list of components. Only the second entry belongs to this
      // app.
      Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", "x.y/.L:" + ME + "/" + ME + ".TurboNotificationService");
      assertEquals("{postNotifications=true, storage=true, usage=true, notifications=true}", value("permissionStatus", null).toString());

      // Storage, usage and post-notification access are all withdrawn here. The listener setting
      // gets a component whose package merely starts with ME, and that must not count as enabled.
      op(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, AppOpsManager.MODE_IGNORED);
      usageAccess(false);
      shadowOf(activity.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
      Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", ME + ".other/.L");
      assertEquals("{postNotifications=false, storage=false, usage=false, notifications=false}", value("permissionStatus", null).toString());
   }

   @Test
   public void appsListUserAppsByLatinNameWithSizeOnlyWithUsageAccess() {
      // Five packages are installed. The system and updated-system ones (s.app, u.app) are
      // expected to be left out of both lists.
      install("b.app", "Bravo", 0, null, 10002);
      install("a.app", "alpha", ApplicationInfo.FLAG_STOPPED, "2.0", 10001);
      // A Cyrillic label. Its sortName is expected as the Latin "Beta".
      install("c.app", "\u0411\u0435\u0442\u0430", 0, "3", 10003);
      install("s.app", "System", ApplicationInfo.FLAG_SYSTEM, "1", 1000);
      install("u.app", "Updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "1", 1001);
      stats("a.app", 100, 20, 0);
      used("a.app", 0, 5000);
      used("a.app", 0, 7000);
      // The order alpha, Beta, Bravo is case-insensitive, because a case-sensitive order would put
      // "alpha" after both capitalised names. a.app's size is 100+20=120, and it alone has
      // sizeAvailable=true because only it has stats.
      String alpha = "{name=alpha, sortName=alpha, package=a.app, size=120, sizeAvailable=true, installTime=1000, lastUsed=7000, system=false, version=2.0}";
      String beta = "{name=\u0411\u0435\u0442\u0430, sortName=Beta, package=c.app, size=0, sizeAvailable=false, installTime=1000, lastUsed=0, system=false, version=3}";
      String bravo = "{name=Bravo, sortName=Bravo, package=b.app, size=0, sizeAvailable=false, installTime=1000, lastUsed=0, system=false, version=}";
      assertEquals("[" + alpha + ", " + beta + ", " + bravo + "]", value("apps", null).toString());
      // processApps drops a.app, the only package flagged FLAG_STOPPED.
      assertEquals("[" + beta + ", " + bravo + "]", value("processApps", null).toString());

      usageAccess(false);
      // Without usage access, alpha loses its size (0, sizeAvailable=false) and its lastUsed (0),
      // while its other fields stay the same.
      assertEquals(alpha.replace("size=120, sizeAvailable=true", "size=0, sizeAvailable=false").replace("7000", "0"),
            ((List) value("apps", null)).get(0).toString());
   }

   @Test
   public void usageStatsListsUsedUserAppsByForegroundTime() {
      usageAccess(false);
      // Without access, the reply is just granted=false with an empty list.
      assertEquals("{granted=false, apps=[]}", value("usageStats", null).toString());

      usageAccess(true);
      install("a.app", "A", 0, "1", 10001);
      install("b.app", "B", 0, "1", 10002);
      install("n.app", "N", 0, "1", 10003);
      install("s.app", "S", ApplicationInfo.FLAG_SYSTEM, "1", 1000);
      used("a.app", 5000, 50);
      used("b.app", 9000, 90);
      used("s.app", 20000, 200);
      // n.app has no usage and s.app is a system app despite its 20000 ms, so neither is listed.
      // The rest are sorted by foregroundTime, highest first: b.app 9000 before a.app 5000.
      assertEquals("{granted=true, apps=[{package=b.app, name=B, foregroundTime=9000, lastUsed=90},"
            + " {package=a.app, name=A, foregroundTime=5000, lastUsed=50}]}", value("usageStats", null).toString());
   }

   @Test
   public void cacheStatsLeavesOutSizesRecordedByProcessCache() {
      install("c1.app", "C1", 0, "1", 10001);
      install("c2.app", "C2", 0, "1", 10002);
      install("c3.app", "C3", 0, "1", 10003);
      install("c4.app", "C4", 0, "1", 10004);
      stats("c1.app", 1, 1, 300);
      stats("c2.app", 1, 1, 700);
      // c3.app gets no stats and c4.app gets a zero external cache. Neither appears in the list,
      // and unavailable counts one package.
      stats("c4.app", 1, 1, 0);
      String c1 = "{name=C1, package=c1.app, size=300}";
      String c2 = "{name=C2, package=c2.app, size=700}";
      // Apps are sorted by cache size, largest first: c2 700 before c1 300.
      assertEquals("{granted=true, apps=[" + c2 + ", " + c1 + "], unavailable=1}", value("cacheStats", null).toString());
      // The unknown package "zz" is not processed. c1.app's 300 bytes are recorded as processed,
      // and bytes stays 0.
      assertEquals("{processed=[c1.app], processedBytes=300, bytes=0}", value("processCache", Map.of("packages", List.of("c1.app", "zz"))).toString());
      // After processCache, c1.app is hidden while its cache size still equals the recorded 300.
      assertEquals("{granted=true, apps=[" + c2 + "], unavailable=1}", value("cacheStats", null).toString());
      stats("c1.app", 1, 1, 400);
      // A new size of 400 differs from the recorded 300, so c1.app is listed again with the new
      // figure.
      assertEquals("{granted=true, apps=[" + c2 + ", " + c1.replace("300", "400") + "], unavailable=1}", value("cacheStats", null).toString());

      usageAccess(false);
      assertEquals("{granted=false, apps=[]}", value("cacheStats", null).toString());
      // Without usage access, processCache processes nothing, even for a listed package.
      assertEquals("{processed=[], processedBytes=0, bytes=0}", value("processCache", Map.of("packages", List.of("c2.app"))).toString());
   }

   /**
    * Serves network stats: device wifi 1.5 GiB a day; per uid wifi 1000 + 200 and 10 * (uid % 1000), mobile 500 + 200. The
    * device's and uid 10002's mobile queries fail.
    */
   void serveNetworkStats() {
      INetworkStatsSession session = new INetworkStatsSession.Default() {
         @Override
         public android.net.NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
            if (template.getMatchRule() != NetworkTemplate.MATCH_WIFI) {
               throw new SecurityException();
            }
            // Returns one day's 1.5 GiB (1610612736 bytes) for each whole day in the window, so 30
            // days give 48318382080.
            return new android.net.NetworkStats(0, 1).insertEntry("wlan0", -1, 0, 0, (end - start) / 86400000 * 1610612736L, 1, 0, 0, 0);
         }

         @Override
         public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag, int fields, long start, long end) {
            boolean wifi = template.getMatchRule() == NetworkTemplate.MATCH_WIFI;
            if (uid == 10002 && !wifi) {
               throw new SecurityException();
            }
            // There are two 1000 ms buckets. The first holds 1000 received bytes on wifi (500 on
            // mobile) plus 200 sent. The second adds uid % 1000 * 10 received bytes on wifi only.
            return new NetworkStatsHistory.Builder(1000, 2).addEntry(new NetworkStatsHistory.Entry(start, 0, wifi ? 1000 : 500, 1, 200, 1, 0))
                  .addEntry(new NetworkStatsHistory.Entry(start + 1000, 0, wifi ? uid % 1000 * 10 : 0, 1, 0, 1, 0)).build();
         }
      };
      // Installs the fake as the "netstats" binder, so network stats sessions opened through the
      // platform reach the session above.
      ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new INetworkStatsService.Default() {
         @Override
         public INetworkStatsSession openSessionForUsageStats(int flags, String packageName) {
            return session;
         }
      });
      install("n1.app", "N1", 0, "1", 10001);
      install("n2.app", "N2", 0, "1", 10002);
      // uid 10300 gives uid % 1000 = 300, so n3.app gets 3000 extra wifi bytes.
      install("n3.app", "N3", 0, "1", 10300);
   }

   /**
    * Worked from the fake: n3 has wifi 1000+200+3000=4200 and mobile 500+200=700. n1 has wifi 1210
    * with the same mobile. n2's mobile query fails, so it counts 0. Rows are sorted by total,
    * highest first.
    */
   static final String APPS = "apps=[{package=n3.app, name=N3, wifi=4200, mobile=700, total=4900},"
         + " {package=n1.app, name=N1, wifi=1210, mobile=700, total=1910}, {package=n2.app, name=N2, wifi=1220, mobile=0, total=1220}]";

   @Test
   public void dataUsageSumsTrafficAndStoresTheDayForTheWidget() {
      serveNetworkStats();
      ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
      AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
      provider.provider = new ComponentName(activity, TrafficWidgetProvider.class);
      widgets.addInstalledProvider(provider);
      // Binds widget id 7 to the traffic widget so the test can read what the call renders into
      // it.
      widgets.bindAppWidgetId(7, provider.provider);

      Map usage = (Map) value("dataUsage", Map.of("days", 30));
      assertEquals(30 * 86400000L, (Long) usage.remove("end") - (Long) usage.remove("start"));
      // The device wifi figure is 30*1610612736. Both failed queries are listed under errors
      // instead of failing the call.
      assertEquals("{granted=true, " + APPS + ", wifi=48318382080, mobile=0, errors=[n2.app:0:SecurityException, device:0:SecurityException]}",
            usage.toString());
      // The widget shows a single day's 1.5 GiB, not the 30-day total that the reply carries.
      assertEquals("Wi-Fi: 1.5 GB  Mobile: 0 MB", ((TextView) widgets.getViewFor(7).findViewById(R.id.widget_value)).getText().toString());
   }

   @Test
   public void homeTrafficIsTheLastDay() {
      serveNetworkStats();
      // homeTraffic is expected to cover one day, so the device wifi total equals a single day's
      // 1610612736.
      Map usage = (Map) value("homeTraffic", null);
      assertEquals(86400000L, (Long) usage.remove("end") - (Long) usage.remove("start"));
      assertEquals("{granted=true, " + APPS + ", wifi=1610612736, mobile=0, errors=[n2.app:0:SecurityException, device:0:SecurityException]}",
            usage.toString());
   }

   @Test
   public void dataUsageWindowFollowsTheDaysArgument() {
      usageAccess(false);
      Calendar month = Calendar.getInstance();
      month.set(Calendar.DAY_OF_MONTH, 1);
      month.set(Calendar.HOUR_OF_DAY, 0);
      month.set(Calendar.MINUTE, 0);
      month.set(Calendar.SECOND, 0);
      month.set(Calendar.MILLISECOND, 0);
      // With no days argument, start is expected at midnight on the first of the current month.
      // end is the current time, so it is removed before comparing.
      Map usage = (Map) value("dataUsage", null);
      usage.remove("end");
      assertEquals("{granted=false, apps=[], start=" + month.getTimeInMillis() + "}", usage.toString());
      usage = (Map) value("dataUsage", Map.of("days", 1));
      assertEquals(86400000L, (Long) usage.get("end") - (Long) usage.get("start"));
   }

   @Test
   public void featurePermissionGrantedIsTrueAtOnceAndUnknownOnlyLogs() {
      assertEquals(Boolean.TRUE, value("requestFeaturePermission", Map.of("permission", "usage")));
      // A zero timeout returns at once without running the looper, so the reply is read after
      // idle.
      Dart.Reply unknown = dart.call("requestFeaturePermission", Map.of("permission", "camera"), 0);
      // Three minutes is past the two-minute limit of the other requests. Even so, an unsupported
      // permission gets no reply at all; it is only logged and starts no screen.
      idle(Duration.ofMinutes(3));
      assertNull(unknown.kind);
      assertTrue(ShadowLog.getLogsForTag("DeviceChannel").stream().anyMatch(log -> log.msg.equals("Unsupported permission")));
      assertNull(shadowOf(activity).getNextStartedActivity());
   }

   @Test
   public void storageRequestOpensSettingsAndAnswersWhenTheUserIsBack() {
      op(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, AppOpsManager.MODE_IGNORED);
      usageAccess(false);
      // Storage access is refused, so the guided request opens the all-files settings screen for
      // this package and waits for an answer.
      Dart.Reply storage = dart.call("requestStorageGuided", null, 0);
      Intent screen = shadowOf(activity).getNextStartedActivity();
      assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION + " package:" + ME, screen.getAction() + " " + screen.getData());
      Dart.Reply second = dart.call("requestFeaturePermission", Map.of("permission", "usage"), 0);
      // While one request is open, another gets PERMISSION_PENDING straight away.
      assertEquals("PERMISSION_PENDING", second.code);
      idle(Duration.ofSeconds(5));
      // Five seconds later there is still no answer; the request waits for the user to come back.
      assertNull(storage.kind);

      // Pausing, resuming and regaining focus stand for the user returning from settings. Access
      // is still refused, so the answer is false.
      dart.controller.pause().resume().windowFocusChanged(true);
      idle(Duration.ofMillis(450));
      assertEquals(Boolean.FALSE, storage.value);
   }

   @Test
   public void usageAndListenerRequestsAnswerTrueOnceGranted() {
      usageAccess(false);
      Dart.Reply usage = dart.call("requestFeaturePermission", Map.of("permission", "usage"), 0);
      Intent screen = shadowOf(activity).getNextStartedActivity();
      assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS + " package:" + ME, screen.getAction() + " " + screen.getData());
      // No pause or resume happens here. Granting the op while the screen is open is picked up
      // within 450 ms of looper time.
      usageAccess(true);
      idle(Duration.ofMillis(450));
      assertEquals(Boolean.TRUE, usage.value);

      Dart.Reply listener = dart.call("requestFeaturePermission", Map.of("permission", "notifications"), 0);
      screen = shadowOf(activity).getNextStartedActivity();
      String component = ME + "/" + ME + ".TurboNotificationService";
      // The listener request opens the detail screen for this app's own listener component, passed
      // as an extra, not as data.
      assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS + " " + component,
            screen.getAction() + " " + screen.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME));
      Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", component);
      idle(Duration.ofMillis(450));
      assertEquals(Boolean.TRUE, listener.value);
   }

   @Test
   public void requestLeftOpenAnswersFalseAfterTwoMinutes() {
      usageAccess(false);
      Dart.Reply usage = dart.call("requestFeaturePermission", Map.of("permission", "usage"), 0);
      // At 119 seconds there is no answer yet. At 121 seconds the request has been answered false,
      // so the limit lies between the two.
      idle(Duration.ofSeconds(119));
      assertNull(usage.kind);
      idle(Duration.ofSeconds(2));
      assertEquals(Boolean.FALSE, usage.value);
   }

   /** The system's permission dialog answers the open request. */
   void answerPermission(String permission, int grant) {
      // Hands the pending permission intent back as the system dialog's result. In the callers, -1
      // is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
      shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
   }

   @Test
   public void postNotificationsAsksWithCode301AndAGrantStartsNotifications() {
      String post = "android.permission.POST_NOTIFICATIONS";
      shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
      // Clears services started so far, so that 790 sees only the one started by the grant.
      shadowOf(activity.getApplication()).clearStartedServices();
      Dart.Reply denied = dart.call("requestPostNotifications", null, 0);
      assertEquals(301, shadowOf(activity).getLastRequestedPermission().requestCode);
      assertEquals(List.of(post), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
      // A second request while the first awaits the dialog gets PERMISSION_PENDING.
      assertEquals("PERMISSION_PENDING", dart.call("requestPostNotifications", null, 0).code);
      answerPermission(post, -1);
      assertEquals(Boolean.FALSE, denied.value);

      Dart.Reply granted = dart.call("requestPostNotifications", null, 0);
      shadowOf(activity.getApplication()).grantPermissions(post);
      shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
      // Granting the permission alone starts nothing; the service starts only once the dialog
      // result arrives.
      assertNull(shadowOf(activity.getApplication()).getNextStartedService());
      answerPermission(post, 0);
      assertEquals(Boolean.TRUE, granted.value);
      assertEquals(ToomNotificationService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
      // Once the permission is held and notifications are enabled, the request answers TRUE at
      // once without asking.
      assertEquals(Boolean.TRUE, value("requestPostNotifications", null));
   }

   @Test
   public void settingsScreensOpenForTheirCalls() {
      String[][] calls = {
            {"requestStorage", null, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION + " package:" + ME},
            {"requestUsage", null, Settings.ACTION_USAGE_ACCESS_SETTINGS + " null"},
            {"requestNotifications", null, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS + " null"},
            {"openAppSettings", null, Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + ME},
            {"openAppSettings", "x.y", Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:x.y"},
            {"uninstall", "x.y", Intent.ACTION_DELETE + " package:x.y"}};
      for (String[] call : calls) {
         // These calls succeed with a null value. A package argument only changes the data URI of
         // the opened screen.
         assertNull(value(call[0], call[1] == null ? null : Map.of("package", call[1])));
         Intent screen = shadowOf(activity).getNextStartedActivity();
         assertEquals(call[2], screen.getAction() + " " + screen.getData());
      }
   }

   @Test
   public void uninstallOfNoPackageOrThisAppIsADeviceError() {
      Dart.Reply missing = dart.call("uninstall", null);
      Dart.Reply self = dart.call("uninstall", Map.of("package", ME));
      // Both refusals are DEVICE_ERROR replies with different messages, and neither opens a
      // screen.
      assertEquals("DEVICE_ERROR Missing package", missing.code + " " + missing.message);
      assertEquals("DEVICE_ERROR Cannot uninstall this demo", self.code + " " + self.message);
      assertNull(shadowOf(activity).getNextStartedActivity());
   }
}
