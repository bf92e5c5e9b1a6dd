/*
 * Drives the reminder and tools-notification path under Robolectric: each test starts the app
 * through Dart.start(), builds ToomNotificationService from the start intent the app requested,
 * then feeds it broadcasts, network callbacks, media changes and Dart calls while advancing the
 * main looper clock. Results are read from three places: notifications 5200 (tools) and 5201
 * (reminder) in the shadow NotificationManager, the JSON lines logs() parses, and the
 * toom_notifications preferences. CleanupNotifications and Prefs keep static state and WorkManager
 * is process-wide, so reset() runs before each test and dropWorkManager() after it to keep gaps,
 * counts and queued work from leaking between tests.
 */
package com.mitetia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.mitetia.demo.notifications.ToomNotificationActionReceiver;
import com.mitetia.demo.notifications.ToomNotificationMaintenance;
import com.mitetia.demo.notifications.ToomNotificationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.CleanupNotifications;
import unnamed.ConfigReceiver;
import unnamed.Prefs;

/** The notification path: MainActivity's visibility, the reach* calls, the service, its receivers and WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
   /**
    * Sent when the user unlocks; the tests use it as the unlock opportunity, logged with scene
    * unlock.
    */
   static final Intent UNLOCK = new Intent(Intent.ACTION_USER_PRESENT);
   final Application app = RuntimeEnvironment.getApplication();
   /**
    * Shadowed by Robolectric, so tests can read posted notifications by id and change the
    * permission, channel importance and enabled state.
    */
   final NotificationManager nm = app.getSystemService(NotificationManager.class);
   /**
    * Set by start() or directly by tests; its controller moves MainActivity through pause, stop,
    * restart and resume, the foreground transitions the tests depend on.
    */
   Dart dart;
   /**
    * Null until start() runs; tests that call Dart.start() alone never create the service.
    */
   ServiceController<ToomNotificationService> service;

   @Before
   public void reset() {
      // Static fields outlive a test in the same JVM, so every value the notification logic keeps
      // between calls is put back to its starting value here.
      CleanupNotifications.foreground = CleanupNotifications.busy = CleanupNotifications.running = false;
      CleanupNotifications.lastSentTime = CleanupNotifications.lastClickTime = null;
      CleanupNotifications.lastSentByType.clear();
      CleanupNotifications.rotateIndex = 0;
      CleanupNotifications.taskPriorityUntil = 0;
      CleanupNotifications.startupPending = CleanupNotifications.persistentShown = false;
      // Prefs.lastSyncTime is static as well and is zeroed for the same reason.
      Prefs.lastSyncTime = 0;
      // A fresh WorkManager that runs work at once on the calling thread, over an in-memory database.
      Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
      // The delegate replaces the process-wide WorkManager, so WorkManager.getInstance(app) in
      // both the code and the tests returns this one.
      WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(Runnable::run), true));
      // Battery capacity 80 is what the tools notification and startup reminder show as 80%.
      shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
      // Total, free and available block counts of 2^20, 2^19 and 2^18 for the data directory; the
      // storage figures in the tools notification and startup reminder come from these.
      ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 18);
   }

   @After
   public void dropWorkManager() {
      // Clearing the delegate makes the next reset() install a new instance instead of reusing
      // this test's queued and finished work.
      WorkManagerImpl.setDelegate(null);
   }

   /** The ToomCleanNotify lines as "event stage status scene", "notification_" dropped from the event. */
   static List<String> logs() {
      List<String> lines = new ArrayList<>();
      try {
         // Reads every line logged under the tag, in logging order. A line such as
         // {"event":"notification_delivery","stage":"send_result","status":"success","scene":"unlock"}
         // becomes delivery send_result success unlock; optString gives an empty scene when the
         // key is absent, and trim drops the trailing space that leaves.
         for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToomCleanNotify")) {
            JSONObject line = new JSONObject(item.msg);
            lines.add((line.getString("event").replace("notification_", "") + " " + line.getString("stage") + " "
                  + line.getString("status") + " " + line.optString("scene")).trim());
         }
      } catch (JSONException e) {
         // A log line that is not JSON fails the test instead of being skipped.
         throw new AssertionError(e);
      }
      return lines;
   }

   static String last() {
      List<String> lines = logs();
      // Throws IndexOutOfBoundsException when nothing has been logged, so callers use it only
      // after an action that logs.
      return lines.get(lines.size() - 1);
   }

   /** The types of the reminders sent, in order. */
   static List<String> sent() {
      List<String> types = new ArrayList<>();
      for (String line : logs()) {
         if (line.startsWith("delivery send_result success ")) {
            // The prefix is 29 characters (8 + 1 + 11 + 1 + 7 + 1), so what remains is the scene,
            // for example unlock.
            types.add(line.substring(29));
         }
      }
      return types;
   }

   static void idle(long seconds) {
      // Advances the paused main looper's clock and runs every task that falls due, which is how
      // tests reach timers, gaps and delayed delivery checks without waiting.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
   }

   void send(Intent intent) {
      app.sendBroadcast(intent);
      // Receivers run on the main looper, so idle(0) is needed before the result can be checked.
      idle(0);
   }

   /** Starts the app and the service whose start it requested. */
   void start() {
      dart = Dart.start();
      // The service is built from the exact intent the app asked to start; startCommand(0, 1)
      // passes flags 0 and start id 1. If the app requested no start, getNextStartedService
      // returns null.
      service = Robolectric.buildService(ToomNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
   }

   /** Then leaves the app, and waits out the minimum gap (60 s) after the startup reminder. */
   void startInBackground() {
      start();
      // Pause then stop is how the activity leaves the screen; afterwards the app is in the
      // background, where reminders can be sent.
      dart.controller.pause().stop();
      // 61 s is one past the 60 s minimumGapSeconds that reachStatus reports.
      idle(61);
   }

   static Intent pkg(String action, String name) {
      // The package: URI names the package, letting the code tell this app's own package from
      // others.
      return new Intent(action, Uri.parse("package:" + name));
   }

   static Intent usb(boolean connected) {
      // Only the connected extra is set; tests send the same state twice to show a repeat is not a
      // new opportunity.
      return new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected);
   }

   static Intent battery(int level) {
      // Scale 100 makes the level a percentage directly, so level 15 means 15%.
      return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100);
   }

   /** The title of the reminder shown, or "-". */
   String reminder() {
      // 5201 is the reminder id; 5200 is the tools notification.
      Notification shown = shadowOf(nm).getNotification(5201);
      return shown == null ? "-" : shown.extras.getString(Notification.EXTRA_TITLE);
   }

   /** A complete scan result with storage access and one clearable file per size. */
   static Map<String, Object> scan(String id, long... sizes) {
      List<Map> files = new ArrayList<>();
      for (long size : sizes) {
         // Each size becomes one clearable file entry whatever its sign; one test passes -5 to
         // show it is counted but adds no bytes.
         files.add(Map.of("clearable", true, "size", size));
      }
      // Copied into a HashMap because Map.of is immutable and a test flips flags with put.
      return new HashMap<>(Map.of("complete", true, "storageGranted", true, "scanId", id, "files", files));
   }

   SharedPreferences store() {
      // The preferences file holding enabled, sent_count, task and facts; tests read and write it
      // directly.
      return app.getSharedPreferences("toom_notifications", 0);
   }

   JSONObject task() throws JSONException {
      String task = store().getString("task", null);
      // Null when no task is stored; otherwise the stored JSON with keys such as target, count,
      // bytes, scan_id, sent and scan_at.
      return task == null ? null : new JSONObject(task);
   }

   WorkInfo.State work() throws Exception {
      // get(0) fails the test if nothing was ever enqueued under that unique name.
      return WorkManager.getInstance(app).getWorkInfosForUniqueWork("toomclean_notification_maintenance").get().get(0).getState();
   }

   @Test
   public void reachCallsSetAndReportTheSwitches() throws Exception {
      dart = Dart.start();
      // A bare Dart.start() with no service: running is false while foreground is true, and the
      // config gives a 60 s timer and gap.
      assertEquals("{enabled=true, ordinary=true, running=false, permission=true, toolsChannel=true, ordinaryChannel=true, foreground=true, "
            + "busy=false, configSource=local, fcmEnabled=false, timerSeconds=60, minimumGapSeconds=60, foregroundToolsChannel=true, "
            + "foregroundOrdinaryChannel=true, configValid=true, configEnabled=true}", dart.call("reachStatus", null).value.toString());
      // reachBusy with busy true sets the flag; the later call with null arguments clears it, as
      // the status read after it shows.
      assertEquals("success", dart.call("reachBusy", Map.of("busy", true)).kind);
      Map status = (Map) dart.call("reachConfigure", Map.of("enabled", false, "ordinary", false)).value;
      assertEquals(List.of(false, false, true), List.of(status.get("enabled"), status.get("ordinary"), status.get("busy")));
      // Turning both switches off is logged as a user_disabled stop.
      assertEquals("lifecycle stopped user_disabled", last());
      dart.call("reachBusy", null);
      // reachConfigure with null arguments turns both switches back on.
      status = (Map) dart.call("reachConfigure", null).value;
      assertEquals(List.of(true, true, false), List.of(status.get("enabled"), status.get("ordinary"), status.get("busy")));

      assertEquals("success", dart.call("reachScan", Map.of("target", "apks", "result", scan("s1", 100, -5))).kind);
      JSONObject task = task();
      // Two files are counted but the -5 size adds nothing, so bytes is 100; a new scan id gives a
      // fresh task with sent 0.
      assertEquals("apks 2 100 s1 0", task.get("target") + " " + task.get("count") + " " + task.get("bytes") + " " + task.get("scan_id") + " " + task.get("sent"));
      assertEquals("success", dart.call("reachClear", null).kind);
      // reachClear removes both the task and the stored facts.
      assertNull(task());
      assertNull(store().getString("facts", null));
   }

   @Test
   public void onlyFinishedScansBecomeFactsAndOnlyNewScanIdsTasks() throws Exception {
      dart = Dart.start();
      // Flips one flag per pass: complete to false, cancelled and truncated to true,
      // storageGranted to false. Each result is then unfinished or lacks access, so none is
      // stored.
      for (String flag : List.of("complete", "cancelled", "truncated", "storageGranted")) {
         Map<String, Object> result = scan("s1", 10);
         result.put(flag, !(Boolean) result.getOrDefault(flag, false));
         dart.call("reachScan", Map.of("result", result));
      }
      // A music target stores no facts either, even from a finished scan.
      dart.call("reachScan", Map.of("target", "music", "result", scan("s1", 10)));
      assertNull(store().getString("facts", null));

      // With no target, the task's target is junk.
      dart.call("reachScan", Map.of("result", scan("s1", 10)));
      // Same scan id s1: facts for images are stored with 30 bytes, but the junk task stays
      // because an id already seen makes no new task.
      dart.call("reachScan", Map.of("target", "images", "result", scan("s1", 30)));
      assertEquals("junk", task().get("target"));
      assertEquals(30, new JSONObject(store().getString("facts", null)).getJSONObject("images").get("bytes"));
      // New id s2 replaces the task with an images task.
      dart.call("reachScan", Map.of("target", "images", "result", scan("s2", 30)));
      // An empty scan clears only a task of its own target.
      dart.call("reachScan", Map.of("result", scan("s3")));
      assertEquals("images", task().get("target"));
      // An empty images scan removes the images task.
      dart.call("reachScan", Map.of("target", "images", "result", scan("s4")));
      assertNull(task());
   }

   @Test
   public void aConfigThatFailsToLoadIsInvalid() throws Exception {
      // Made through reflection with the no-argument constructor, so the wrapped context hands out
      // an AssetManager never given any assets.
      AssetManager none = AssetManager.class.getDeclaredConstructor().newInstance();
      ContextWrapper broken = new ContextWrapper(app) {
         @Override
         public AssetManager getAssets() {
            return none;
         }
      };
      Map status = CleanupNotifications.getStatusMap(broken);
      // With no loaded config, configValid is false and the values read from it, timerSeconds and
      // configEnabled, are null.
      assertEquals(Arrays.asList(false, null, null), Arrays.asList(status.get("configValid"), status.get("timerSeconds"), status.get("configEnabled")));
      // Called directly with the broken context, bypassing the broadcast path.
      assertFalse(CleanupNotifications.trySendNotification(broken, "unlock", null, null));
      assertEquals("opportunity skipped config_invalid unlock", last());
   }

   @Test
   public void theForegroundStartsTheServiceAndToolsNotification() throws Exception {
      start();
      List<Integer> importances = new ArrayList<>();
      for (String id : List.of("toomclean_tools_v2", "toomclean_foreground_tools_v1", "toomclean_reminders_v1", "toomclean_foreground_reminders_v1")) {
         importances.add(nm.getNotificationChannel(id).getImportance());
      }
      // Importances 4 and 3 are IMPORTANCE_HIGH and IMPORTANCE_DEFAULT: the plain channels are
      // high, the foreground channels default.
      assertEquals(List.of(4, 3, 4, 3), importances);
      // Starting the service also enqueued the maintenance work.
      assertEquals(WorkInfo.State.ENQUEUED, work());
      // The service runs in the foreground with the tools notification as its notification.
      assertEquals(5200, shadowOf(service.get()).getLastForegroundNotificationId());
      Notification tools = shadowOf(nm).getNotification(5200);
      assertEquals("toomclean_foreground_tools_v1", tools.getChannelId());
      // Inflates the expanded layout into a throwaway parent to read its labels.
      View view = tools.bigContentView.apply(app, new FrameLayout(app));
      List<String> texts = new ArrayList<>();
      for (int id : new int[]{R.id.toom_notification_label_one, R.id.toom_notification_label_two, R.id.toom_notification_label_three,
            R.id.toom_notification_label_four, R.id.toom_notification_label_five, R.id.toom_notification_storage_label,
            R.id.toom_notification_storage_value, R.id.toom_notification_battery_value}) {
         texts.add(((TextView) view.findViewById(id)).getText().toString());
      }
      // Free 1.1 GB and 80% come from the StatFs and battery values set in reset().
      assertEquals(List.of("Screenshots", "Clean", "Duplicates", "Installers", "Battery", "Free", "1.1 GB", "80%"), texts);
      // Collapsed, each tool row shows only its icon.
      View compact = tools.contentView.apply(app, new FrameLayout(app));
      // The tool rows share one parent, found from the first row, and are walked in order.
      ViewGroup rows = (ViewGroup) compact.findViewById(R.id.toom_notification_tool_one).getParent();
      int[] icons = {R.drawable.toom_notification_screenshot, R.drawable.toom_notification_scan, R.drawable.toom_notification_duplicate,
            R.drawable.toom_notification_package, R.drawable.toom_notification_battery};
      for (int i = 0; i < icons.length; i++) {
         ViewGroup row = (ViewGroup) rows.getChildAt(i);
         assertEquals(View.GONE, row.getChildAt(1).getVisibility());
         // Child 0 is the icon and child 1 the label, hidden when collapsed; icons are compared by
         // constant state because each inflation makes a new drawable.
         assertEquals(app.getDrawable(icons[i]).getConstantState(), ((ImageView) row.getChildAt(0)).getDrawable().getConstantState());
      }
      Notification startup = shadowOf(nm).getNotification(5201);
      assertEquals("toomclean_foreground_reminders_v1", startup.getChannelId());
      // Title and text are joined to check both at once; RAM reads 0 B here.
      assertEquals("ToomClean: Free 1.1 GB · RAM 0 B · Battery 80%", reminder() + ": " + startup.extras.getString(Notification.EXTRA_TEXT));
      // The startup reminder comes once per visit: not again on another start, again on the next visit.
      service.startCommand(0, 2);
      dart.controller.pause().stop();
      // Once the app is stopped, the tools notification is reposted on the non-foreground tools
      // channel.
      assertEquals("toomclean_tools_v2", shadowOf(nm).getNotification(5200).getChannelId());
      dart.controller.restart().resume();
      // Two startup_once sends, one per visit; the second start command added none.
      assertEquals(List.of("startup_once", "startup_once"), sent());
   }

   @Test
   public void aBlockedLegacyToolsChannelBlocksTheNewToolsChannels() throws Exception {
      // A pre-existing legacy channel with importance NONE (0).
      nm.createNotificationChannel(new NotificationChannel("toomclean_tools_v1", "Tools", NotificationManager.IMPORTANCE_NONE));
      dart = Dart.start();
      // The new channels take the legacy channel's blocked importance, and the service is never
      // asked to start.
      assertEquals(0, nm.getNotificationChannel("toomclean_tools_v2").getImportance());
      assertEquals(0, nm.getNotificationChannel("toomclean_foreground_tools_v1").getImportance());
      assertEquals("lifecycle start_skipped not_eligible", last());
      assertNull(shadowOf(app).getNextStartedService());
   }

   @Test
   public void deviceEventsSendTheScenesTheConfigPlansInTheBackground() throws Exception {
      startInBackground();
      List<String> shown = new ArrayList<>();
      // Each event with its expected reminder: a package added or removed elsewhere sends one,
      // this app's own package and a removal with EXTRA_REPLACING do not; the first usb(false) and
      // the repeated usb(true) change nothing, while a real change sends; battery 25 sends
      // nothing, 15 sends low, 14 stays low, 85 sends high.
      for (Intent event : List.of(pkg(Intent.ACTION_PACKAGE_ADDED, "com.other"), pkg(Intent.ACTION_PACKAGE_REMOVED, "com.other"),
            pkg(Intent.ACTION_PACKAGE_ADDED, "com.mitetia.demo"), pkg(Intent.ACTION_PACKAGE_REMOVED, "com.other").putExtra(Intent.EXTRA_REPLACING, true),
            usb(false), usb(true), usb(true), usb(false), battery(25), battery(15), battery(14), battery(85),
            UNLOCK, new Intent(Intent.ACTION_SCREEN_ON))) {
         // Clearing 5201 before each event makes reminder() report only what this event showed.
         nm.cancel(5201);
         send(event);
         shown.add(reminder());
         // 61 s clears the minimum gap before the next event.
         idle(61);
      }
      assertEquals(List.of("App installed", "App removed", "-", "-", "-", "Junk files", "-", "Images", "-", "Battery", "-", "Battery", "Videos", "-"), shown);
      // With the startup reminder, that was the eighth of the day: the daily limit.
      assertTrue(logs().contains("opportunity skipped daily_limit screen_on"));
      // The package_added reminder stayed shown through three delivery checks.
      assertEquals(3, Collections.frequency(logs(), "delivery delivery_check shown package_added"));
      // Dropping sent_count lifts the daily limit so the network events can send.
      store().edit().remove("sent_count").commit();
      ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
      // The service's registered network callback is invoked directly with the shadow's networks.
      ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
      for (Network network : cm.getAllNetworks()) {
         callback.onLost(network);
      }
      idle(61);
      // Loss first, then availability past the gap: wifi_disconnected and then wifi_connected are
      // sent.
      for (Network network : cm.getAllNetworks()) {
         callback.onAvailable(network);
      }
      idle(1);
      assertEquals("Downloads", reminder());
      // Dismissed before the later delivery checks.
      nm.cancel(5201);
      idle(5);
      // Two later checks found the reminder gone and logged not_shown.
      assertEquals(2, Collections.frequency(logs(), "delivery delivery_check not_shown wifi_connected"));
      assertEquals(List.of("startup_once", "package_added", "package_removed", "usb_connected", "usb_disconnected", "battery_low",
            "battery_high", "unlock", "wifi_disconnected", "wifi_connected"), sent());
   }

   @Test
   public void remindersAreRefusedForEachReasonTheCodeChecks() throws Exception {
      start();
      List<String> refusals = new ArrayList<>();
      // Each pass sends an unlock and keeps the last log line with the skip prefix removed; a
      // successful send leaves its delivery line as it is.
      Runnable unlock = () -> {
         send(UNLOCK);
         refusals.add(last().replace("opportunity skipped ", ""));
      };
      // Still in the foreground, where the startup reminder was just consumed.
      unlock.run();
      dart.controller.pause().stop();
      // Backgrounded, but within 60 s of the startup reminder.
      unlock.run();
      idle(61);
      dart.call("reachConfigure", Map.of("ordinary", false));
      unlock.run();
      dart.call("reachConfigure", null);
      // Cleared while the service still runs, to reach the service_not_running check.
      CleanupNotifications.running = false;
      unlock.run();
      CleanupNotifications.running = true;
      shadowOf(nm).setNotificationsEnabled(false);
      unlock.run();
      shadowOf(nm).setNotificationsEnabled(true);
      nm.getNotificationChannel("toomclean_reminders_v1").setImportance(NotificationManager.IMPORTANCE_NONE);
      unlock.run();
      nm.getNotificationChannel("toomclean_reminders_v1").setImportance(NotificationManager.IMPORTANCE_HIGH);
      dart.call("reachBusy", Map.of("busy", true));
      unlock.run();
      dart.call("reachBusy", null);
      // A locked keyguard refuses the unlock opportunity.
      shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
      unlock.run();
      shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
      // Every check passes, so this unlock is sent.
      unlock.run();
      idle(61);
      // 61 s later the same scene is still in cooldown, though the 60 s gap has passed.
      unlock.run();
      // Eight sends reach the daily limit.
      store().edit().putInt("sent_count", 8).commit();
      send(new Intent(Intent.ACTION_SCREEN_ON));
      assertEquals(List.of("visibility_or_startup_consumed unlock", "minimum_gap unlock", "disabled unlock", "service_not_running unlock",
            "permission_missing unlock", "channel_blocked unlock", "busy unlock", "locked unlock", "delivery send_result success unlock",
            "cooldown unlock"), refusals);
      assertEquals("opportunity skipped daily_limit screen_on", last());
   }

   @Test
   public void aDueTaskIsRemindedWithinItsLimitsAndTakesPriority() throws Exception {
      startInBackground();
      dart.call("reachScan", Map.of("target", "videos", "result", scan("s1", 10)));
      idle(60);
      // A finished videos scan makes a task, but after 60 s it is not yet evaluated as pending,
      // being inside its delay.
      assertFalse(logs().contains("opportunity evaluate pending task_reminder"));
      // Scanned 1801 s ago, past the 1800 s delay: the next check sends it.
      JSONObject task = task();
      store().edit().putString("task", task.put("scan_at", System.currentTimeMillis() - 1801000).toString()).commit();
      idle(60);
      assertEquals("Videos", reminder());
      // The reminder's tap intent names the task's target as notificationTool.
      assertEquals("videos", shadowOf(shadowOf(nm).getNotification(5201).contentIntent).getSavedIntent().getStringExtra("notificationTool"));
      idle(61);
      send(UNLOCK);
      // While a task is being reminded, an unlock is refused with task_priority.
      assertEquals("opportunity skipped task_priority unlock", last());
      idle(2 * 3600);
      // Over two more hours the task is reminded once more, and its stored sent count reaches 2.
      assertEquals(2, Collections.frequency(sent(), "task_reminder"));
      assertEquals(2, task().get("sent"));
      // A task scanned 48 h ago is dropped at the next check.
      store().edit().putString("task", task.put("scan_at", System.currentTimeMillis() - 48 * 3600000L).toString()).commit();
      idle(60);
      assertNull(task());
   }

   @Test
   public void aTapOpensMainActivityLogsTheClickOnceAndQueuesTheTool() throws Exception {
      startInBackground();
      send(pkg(Intent.ACTION_PACKAGE_ADDED, "com.other"));
      // The intent saved in the reminder's PendingIntent.
      Intent tap = shadowOf(shadowOf(nm).getNotification(5201).contentIntent).getSavedIntent();
      assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
      // Copied before the two warm deliveries, so the cold start gets the intent as the
      // notification built it, apart from anything they change in tap.
      Intent coldTap = new Intent(tap);
      dart.controller.newIntent(tap);
      dart.controller.newIntent(tap);
      // Delivered twice to the running activity, the click is logged once.
      assertEquals(1, Collections.frequency(logs(), "interaction click success package_added"));
      // The tap queues one action, the tool for package_added; a second read finds the queue
      // empty.
      assertEquals("notify:apks", dart.call("consumeWidgetAction", null).value);
      assertNull(dart.call("consumeWidgetAction", null).value);
      idle(61);
      send(UNLOCK);
      // After the tap, an unlock 61 s later is refused with cooldown.
      assertEquals("opportunity skipped cooldown unlock", last());
      MainActivity started = Robolectric.buildActivity(MainActivity.class, coldTap).setup().get();
      assertEquals("notify:apks", started.pendingActions.poll());
      // A cold start with the same tap queues the tool in pendingActions and logs the click again.
      assertEquals(2, Collections.frequency(logs(), "interaction click success package_added"));
   }

   @Test
   public void theActionReceiverStopsAndHandlesDismissals() throws Exception {
      startInBackground();
      Notification tools = shadowOf(nm).getNotification(5200);
      nm.cancel(5200);
      // Cancelling the tools notification and firing its delete intent acts as a dismissal; it is
      // reposted on the background tools channel.
      tools.deleteIntent.send();
      idle(0);
      assertEquals("toomclean_tools_v2", shadowOf(nm).getNotification(5200).getChannelId());
      assertTrue(logs().contains("persistent_notification dismiss observed"));
      send(pkg(Intent.ACTION_PACKAGE_ADDED, "com.other"));
      // The reminder's delete intent logs a dismiss for its scene.
      shadowOf(nm).getNotification(5201).deleteIntent.send();
      idle(0);
      assertEquals("interaction dismiss success package_added", last());
      // The STOP action, sent explicitly to ToomNotificationActionReceiver.
      send(new Intent(app, ToomNotificationActionReceiver.class).setAction("com.mitetia.demo.notifications.STOP"));
      assertFalse(store().getBoolean("enabled", true));
      assertEquals(WorkInfo.State.CANCELLED, work());
      assertEquals(ToomNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
      // STOP stored enabled false, cancelled the maintenance work, stopped the service and cleared
      // every notification.
      assertEquals(0, shadowOf(nm).size());
      service.destroy();
      // After destroy, the same delete intent no longer reposts: the refresh is refused as
      // not_allowed.
      tools.deleteIntent.send();
      idle(0);
      assertEquals("lifecycle refresh_skipped not_allowed persistent_dismissed", last());
   }

   @Test
   public void bootAndMaintenanceRestartWhatIsEnabled() throws Exception {
      // The boot starts the service and schedules the maintenance, which WorkManager runs at once.
      send(new Intent(Intent.ACTION_BOOT_COMPLETED));
      // The maintenance run sees the start still pending and skips its own refresh.
      assertEquals(List.of("lifecycle refresh start_requested android.intent.action.BOOT_COMPLETED",
            "lifecycle refresh_skipped start_pending maintenance"), logs());
      // Consumes the started-service entry, so the null check below sees only new starts.
      assertEquals(ToomNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
      assertEquals(WorkInfo.State.ENQUEUED, work());
      // With enabled stored false, neither the package-replaced broadcast nor a direct maintenance
      // run restarts anything.
      store().edit().putBoolean("enabled", false).commit();
      send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
      OneTimeWorkRequest maintenance = OneTimeWorkRequest.from(ToomNotificationMaintenance.class);
      WorkManager.getInstance(app).enqueue(maintenance);
      idle(0);
      assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(maintenance.getId()).get().getState());
      // The work succeeded yet did nothing: no new log lines and no service start.
      assertEquals(2, logs().size());
      assertNull(shadowOf(app).getNextStartedService());
   }

   @Test
   public void theServiceTasksAndMediaObserverRunOnItsClockAndDestroyUndoesThem() throws Exception {
      startInBackground();
      nm.cancel(5200);
      idle(300);
      // A cancelled tools notification is reposted within 300 s by the service's own timer.
      assertEquals("toomclean_tools_v2", shadowOf(nm).getNotification(5200).getChannelId());
      // A media change at 3161 s moves the periodic opportunity from 3600 s to 6761 s.
      Uri media = MediaStore.Files.getContentUri("external");
      // 61 + 300 + 2800 puts the media change at 3161 s.
      idle(2800);
      app.getContentResolver().notifyChange(media, null);
      idle(1000);
      // At 4161 s, 1000 s after the change, no periodic reminder yet.
      assertFalse(sent().contains("periodic"));
      idle(2700);
      // At 6861 s, past 6761 s, the periodic reminder is the second send after startup_once.
      assertEquals("periodic", sent().get(1));
      assertEquals("Junk files", reminder());
      // Destroy undoes what the service set up: the running flag, the network callback, the media
      // observer, the ConfigReceiver registration and the tools notification.
      service.destroy();
      assertFalse(CleanupNotifications.running);
      assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
      assertTrue(shadowOf(app.getContentResolver()).getContentObservers(media).isEmpty());
      for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
         assertFalse(wrapper.getBroadcastReceiver() instanceof ConfigReceiver);
      }
      assertNull(shadowOf(nm).getNotification(5200));
      assertEquals("lifecycle destroyed stopped", last());
   }
}
