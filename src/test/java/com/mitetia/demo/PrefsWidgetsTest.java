/*
 * Tests the device calls for preferences, widgets, the notification listener and the speed test,
 * through Dart.start() and Robolectric shadows. A widget is placed by binding an id to a provider,
 * storing its kind under kind_<id> in turbo_widgets and broadcasting an update, then read back
 * from the shadow AppWidgetManager's rendered view. TurboNotificationService.pendingNotifications
 * is a static map that collects listener postings; it is emptied before and after each test so
 * postings from one test never reach another. The speed test runs against a local HTTP server on
 * the loopback address.
 */
package com.mitetia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetia.demo.notifications.ToomNotificationService;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.CleanupUtils;
import unnamed.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PrefsWidgetsTest {
   private Dart dart;
   private Application app;
   private AppWidgetManager widgets;
   /**
    * Widget ids handed out by place() start at 101.
    */
   private int lastId = 100;

   @Before
   public void start() {
      // Static, so cleared before Dart.start() in case an earlier test left entries.
      TurboNotificationService.pendingNotifications.clear();
      this.dart = Dart.start();
      this.app = RuntimeEnvironment.getApplication();
      this.widgets = AppWidgetManager.getInstance(this.app);
      // Each of the three providers is registered as installed with the shadow AppWidgetManager
      // before any test binds or pins a widget.
      for (Class c : new Class[]{TurboWidgetProvider.class, NotificationWidgetProvider.class, TrafficWidgetProvider.class}) {
         AppWidgetProviderInfo info = new AppWidgetProviderInfo();
         info.provider = new ComponentName(this.app, c);
         shadowOf(this.widgets).addInstalledProvider(info);
      }
   }

   @After
   public void clear() {
      // The same static map, emptied again after the test.
      TurboNotificationService.pendingNotifications.clear();
   }

   private static Map args(Object... pairs) {
      Map map = new HashMap();
      // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < pairs.length; i += 2) {
         map.put(pairs[i], pairs[i + 1]);
      }
      return map;
   }

   private int place(Class provider, String kind) {
      int id = ++this.lastId;
      shadowOf(this.widgets).bindAppWidgetId(id, new ComponentName(this.app, provider));
      // A null kind goes through putString, which SharedPreferences treats as removing the key, so
      // the widget shows its provider's default, storage for TurboWidgetProvider here.
      this.app.getSharedPreferences("turbo_widgets", 0).edit().putString("kind_" + id, kind).commit();
      Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(this.app, provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
      this.app.sendBroadcast(update);
      // Runs the provider's update before the id is returned, so the view is ready to read.
      shadowOf(Looper.getMainLooper()).idle();
      return id;
   }

   private String text(int widget, int view) {
      return ((TextView) shadowOf(this.widgets).getViewFor(widget).findViewById(view)).getText().toString();
   }

   private String clickKind(int widget, int view) {
      shadowOf(this.widgets).getViewFor(widget).findViewById(view).performClick();
      // Clicking fires the view's PendingIntent; the activity it starts carries the kind as
      // widgetKind.
      return shadowOf(this.app).getNextStartedActivity().getStringExtra("widgetKind");
   }

   private Intent lastToolsStart() {
      Intent last = null;
      // Drains every started service and keeps the last ToomNotificationService start, so a later
      // call sees only starts made after this one.
      for (Intent i; (i = shadowOf(this.app).getNextStartedService()) != null; ) {
         if (ToomNotificationService.class.getName().equals(i.getComponent().getClassName())) {
            last = i;
         }
      }
      return last;
   }

   private String toolLabel(int view) {
      Notification n = shadowOf((NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5200);
      // Applies the expanded tools layout with no parent and reads one label.
      return ((TextView) n.bigContentView.apply(this.app, null).findViewById(view)).getText().toString();
   }

   private void install(String pkg, String label) {
      PackageInfo info = new PackageInfo();
      info.packageName = pkg;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      // nonLocalizedLabel is the name the package manager reports for the package.
      info.applicationInfo.nonLocalizedLabel = label;
      shadowOf(this.app.getPackageManager()).installPackage(info);
   }

   private static StatusBarNotification posted(String pkg, int id, String title, long time) {
      Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
            .setContentTitle(title).setContentText("text " + id).build();
      // uid is 10000 plus id and time is the post time, which orders the list newest first.
      return new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, 0, n, UserHandle.CURRENT, time);
   }

   @Test
   public void preferenceIsStoredAndLanguageReachesResourcesWidgetsAndToolsNotification() {
      // No stored theme reads as null.
      assertNull(this.dart.call("getPreference", args("key", "theme")).value);
      this.dart.call("setPreference", args("key", "theme", "value", "dark"));
      assertEquals("dark", this.dart.call("getPreference", args("key", "theme")).value);

      // The app requested the service at start; building it from that intent posts the tools
      // notification.
      ServiceController<ToomNotificationService> service = Robolectric.buildService(ToomNotificationService.class, lastToolsStart()).create().startCommand(0, 1);
      assertEquals("Screenshots", toolLabel(R.id.toom_notification_label_one));
      int widget = place(TurboWidgetProvider.class, null);
      // The kind changes to device with no update broadcast, so the widget shows the model only if
      // the language change redraws it.
      this.app.getSharedPreferences("turbo_widgets", 0).edit().putString("kind_" + widget, "device").commit();

      assertEquals("success", this.dart.call("setPreference", args("key", "language", "value", "zh-CN")).kind);
      // The language tag becomes the locale of the activity's resources.
      assertEquals(Locale.forLanguageTag("zh-CN"), this.dart.activity.getResources().getConfiguration().getLocales().get(0));
      assertEquals(Build.MODEL, text(widget, R.id.widget_title));
      // A new start of the service after the language change reposts the tools notification with
      // Chinese labels.
      service.withIntent(lastToolsStart()).startCommand(0, 2);
      assertEquals("截图", toolLabel(R.id.toom_notification_label_one));
      assertEquals("可用", toolLabel(R.id.toom_notification_storage_label));
      service.destroy();
   }

   @Test
   public void notificationSwitchesAreStoredAndReadBack() {
      install("com.example.chat", "Chat");
      this.dart.call("setNotificationConfig", args("enabled", false));
      // The first call sets the common switch; this one, with a package, sets only that app's
      // switch.
      this.dart.call("setNotificationConfig", args("package", "com.example.chat", "enabled", false));

      // The app's name comes from its installed label.
      assertEquals(Map.of("common", false, "apps", List.of(Map.of("package", "com.example.chat", "name", "Chat", "enabled", false))),
            this.dart.call("notificationConfig", null).value);
   }

   @Test
   public void listenerCollectsAllowedNotificationsNewestFirstAndDismissRemovesThem() {
      install("com.example.chat", "Chat");
      TurboNotificationService listener = Robolectric.buildService(TurboNotificationService.class).create().get();
      StatusBarNotification chat = posted("com.example.chat", 1, "Hi", 1000L);
      StatusBarNotification mail = posted("com.example.mail", 2, "Mail", 2000L);
      listener.onNotificationPosted(chat);
      listener.onNotificationPosted(mail);
      // This app's own notification is not collected.
      listener.onNotificationPosted(posted(this.app.getPackageName(), 3, "Own", 3000L));
      // Lists the listener as enabled, which the notification widget needs before it shows a count
      // instead of asking for access.
      Settings.Secure.putString(this.app.getContentResolver(), "enabled_notification_listeners",
            new ComponentName(this.app, TurboNotificationService.class).flattenToString());
      int widget = place(NotificationWidgetProvider.class, null);
      assertEquals("2 notifications", text(widget, R.id.widget_value));

      // Newest first by time; mail's package is not installed, so its name is its package name.
      assertEquals(List.of(
            Map.of("key", mail.getKey(), "package", "com.example.mail", "name", "com.example.mail", "title", "Mail", "text", "text 2", "time", 2000L),
            Map.of("key", chat.getKey(), "package", "com.example.chat", "name", "Chat", "title", "Hi", "text", "text 1", "time", 1000L)),
            this.dart.call("notifications", null).value);
      // Only known keys count: gone is ignored, so 1 is returned, and the widget is redrawn with
      // the new count.
      assertEquals(1, this.dart.call("dismissNotifications", args("keys", List.of(mail.getKey(), "gone"))).value);
      assertEquals("1 notifications", text(widget, R.id.widget_value));
      // A removal from the system drops the entry as well.
      listener.onNotificationRemoved(chat);
      assertEquals(List.of(), this.dart.call("notifications", null).value);

      // With chat switched off only mail is collected; once the common switch is off, news is not
      // collected either, while mail stays.
      this.dart.call("setNotificationConfig", args("package", "com.example.chat", "enabled", false));
      listener.onNotificationPosted(chat);
      listener.onNotificationPosted(mail);
      this.dart.call("setNotificationConfig", args("enabled", false));
      listener.onNotificationPosted(posted("com.example.news", 4, "News", 4000L));
      assertEquals(List.of(mail.getKey()), List.copyOf(TurboNotificationService.pendingNotifications.keySet()));
   }

   @Test
   public void widgetsRenderEveryKindWithClickIntentsCarryingIt() {
      // External storage of 524288 total and 262144 free and available blocks, giving the 1.0 GB /
      // 2.0 GB the storage widget shows.
      ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      // 3 GiB available of 8 GiB: 3/8 is 37.5%, shown as 37%.
      memory.availMem = 3L << 30;
      memory.totalMem = 8L << 30;
      shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
      shadowOf((BatteryManager) this.app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
      // 3 << 29 bytes is 1.5 GiB and 500 << 20 is 500 MiB, shown as 1.5 GB and 500 MB.
      this.dart.activity.getPrefs().edit().putLong("wifi_traffic", 3L << 29).putLong("mobile_traffic", 500L << 20).commit();

      // With no kind stored, a TurboWidgetProvider widget shows storage with RAM as its secondary
      // line.
      int storage = place(TurboWidgetProvider.class, null);
      assertEquals("Storage", text(storage, R.id.widget_title));
      assertEquals("1.0 GB / 2.0 GB", text(storage, R.id.widget_value));
      assertEquals("3.0 GB / 8.0 GB · 37%", text(storage, R.id.widget_secondary_value));
      assertEquals("storage", clickKind(storage, R.id.widget_root));
      // The secondary row has its own click, carrying ram.
      assertEquals("ram", clickKind(storage, R.id.widget_secondary));
      assertEquals("Memory", text(place(TurboWidgetProvider.class, "ram"), R.id.widget_title));
      int device = place(TurboWidgetProvider.class, "device");
      assertEquals(Build.MODEL, text(device, R.id.widget_title));
      assertEquals("Battery 57%", text(device, R.id.widget_value));
      assertEquals("device", clickKind(device, R.id.widget_root));
      int network = place(TrafficWidgetProvider.class, null);
      assertEquals("Network", text(network, R.id.widget_title));
      assertEquals("Wi-Fi: 1.5 GB  Mobile: 500 MB", text(network, R.id.widget_value));
      assertEquals("network", clickKind(network, R.id.widget_root));

      int notification = place(NotificationWidgetProvider.class, null);
      assertEquals("Notifications", text(notification, R.id.widget_title));
      // Before listener access is granted, the widget asks for it.
      assertEquals("Allow notification access", text(notification, R.id.widget_value));
      assertEquals("notification", clickKind(notification, R.id.widget_root));
      Settings.Secure.putString(this.app.getContentResolver(), "enabled_notification_listeners",
            new ComponentName(this.app, TurboNotificationService.class).flattenToString());
      TurboNotificationService listener = Robolectric.buildService(TurboNotificationService.class).create().get();
      for (int i = 0; i < 6; i++) {
         // Six apps whose icons are colors with blue channel equal to the index, posted at 0 to 5
         // s.
         shadowOf(this.app.getPackageManager()).setApplicationIcon("com.example.app" + i, new ColorDrawable(0xFF000000 + i));
         listener.onNotificationPosted(posted("com.example.app" + i, i, "T", 1000L * i));
      }
      // A newer posting from app0 moves it to the front.
      listener.onNotificationPosted(posted("com.example.app0", 9, "T", 9000L));
      // Refreshes every widget before the count and icons are read.
      CleanupUtils.refreshAllWidgets(this.app);
      assertEquals("7 notifications", text(notification, R.id.widget_value));
      ViewGroup icons = shadowOf(this.widgets).getViewFor(notification).findViewById(R.id.widget_icons);
      List<Integer> colors = new ArrayList<>();
      for (int i = 0; i < icons.getChildCount(); i++) {
         ImageView icon = icons.getChildAt(i).findViewById(R.id.widget_app_icon);
         // The pixel's low byte is its blue channel, which identifies the app.
         colors.add(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(36, 36) & 0xFF);
      }
      // Seven notifications from six apps give one icon per app, newest first: app0, then 5, 4, 3,
      // 2; app1, the oldest, is left out of the five shown.
      assertEquals(List.of(0, 5, 4, 3, 2), colors);
   }

   @Test
   public void pinWidgetAsksTheLauncherAndThePinCallbackStoresAndRendersTheKind() {
      // Without launcher pin support the call returns false.
      assertEquals(false, this.dart.call("pinWidget", args("kind", "network")).value);
      shadowOf(this.widgets).setRequestPinAppWidgetSupported(true);
      // A kind the code does not know is still accepted.
      assertEquals(true, this.dart.call("pinWidget", args("kind", "bogus")).value);
      assertEquals(true, this.dart.call("pinWidget", args("kind", "network")).value);
      // Runs the pin callbacks, which store each kind and draw each widget.
      shadowOf(Looper.getMainLooper()).idle();

      int[] turbo = this.widgets.getAppWidgetIds(new ComponentName(this.app, TurboWidgetProvider.class));
      int[] traffic = this.widgets.getAppWidgetIds(new ComponentName(this.app, TrafficWidgetProvider.class));
      // The Turbo widget's kind is stored as storage and the Traffic widget's as network.
      assertEquals("storage", this.app.getSharedPreferences("turbo_widgets", 0).getString("kind_" + turbo[0], null));
      assertEquals("Storage", text(turbo[0], R.id.widget_title));
      assertEquals("network", this.app.getSharedPreferences("turbo_widgets", 0).getString("kind_" + traffic[0], null));
      assertEquals("Network", text(traffic[0], R.id.widget_title));
   }

   @Test
   public void widgetClickAndNotificationTapQueueTheirActionsOldestFirst() {
      int network = place(TrafficWidgetProvider.class, null);
      shadowOf(this.widgets).getViewFor(network).findViewById(R.id.widget_root).performClick();
      // The widget click's activity intent reaches the running activity, queueing network first.
      this.dart.controller.newIntent(shadowOf(this.app).getNextStartedActivity());
      Robolectric.buildService(ToomNotificationService.class, lastToolsStart()).create().startCommand(0, 1);
      Notification tools = shadowOf((NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5200);
      // Then the tools notification's tap, which queues notify:junk.
      this.dart.controller.newIntent(shadowOf(tools.contentIntent).getSavedIntent());

      // Actions come out in the order they were queued.
      assertEquals("network", this.dart.call("consumeWidgetAction", null).value);
      assertEquals("notify:junk", this.dart.call("consumeWidgetAction", null).value);
      assertNull(this.dart.call("consumeWidgetAction", null).value);
   }

   @Test
   public void speedTestDownloadsFromTheSetAddressAndCancelStopsIt() throws Exception {
      // With no speedTestUrl preference the call fails with code SPEED_TEST.
      assertEquals("SPEED_TEST", this.dart.call("speedTest", null).code);
      // Released once the slow handler has sent its first chunk, so the cancel comes mid-download.
      CountDownLatch sending = new CountDownLatch(1);
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         boolean slow = exchange.getRequestURI().getPath().equals("/slow");
         // Length 0 makes the server send chunked with no fixed length; /full declares exactly
         // 100000 bytes, 100 writes of 1000.
         exchange.sendResponseHeaders(200, slow ? 0 : 100000);
         try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 100; i++) {
               out.write(new byte[1000]);
               out.flush();
               if (slow) {
                  sending.countDown();
                  // 50 ms per chunk stretches the slow download to about five seconds, leaving
                  // time to cancel.
                  Thread.sleep(50);
               }
            }
         } catch (Exception e) {
         }
      });
      server.start();
      String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
      try {
         this.dart.call("setPreference", args("key", "speedTestUrl", "value", base + "/full"));
         Map full = (Map) this.dart.call("speedTest", null).value;
         assertEquals(100000L, full.get("bytes"));
         // 100000 bytes is 800000 bits, so bits per second is 800000 × 1000 / milliseconds, in
         // integer division.
         assertEquals(800000000L / (Long) full.get("milliseconds"), full.get("bitsPerSecond"));

         this.dart.call("setPreference", args("key", "speedTestUrl", "value", base + "/slow"));
         Dart.Reply slow = new Dart.Reply();
         // Invoked without waiting, through the messenger, so the download runs while the test
         // goes on.
         this.dart.activity.getMessenger().invokeMethod("com.mitetia.demo/device", new MethodCall("speedTest", null), slow);
         sending.await(10, TimeUnit.SECONDS);
         assertEquals("success", this.dart.call("cancelSpeedTest", null).kind);
         // Waits up to 4000 passes of about 5 ms, some 20 s, running the main looper so the reply
         // can arrive.
         for (int i = 0; slow.kind == null && i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
         }
         // Fewer than the 100000 bytes the server would send: the cancel stopped it early.
         assertTrue((Long) ((Map) slow.value).get("bytes") < 100000);
      } finally {
         server.stop(0);
      }
      // After the server stops, the stored /slow address no longer answers and the call fails
      // again with SPEED_TEST.
      assertEquals("SPEED_TEST", this.dart.call("speedTest", null).code);
   }
}
