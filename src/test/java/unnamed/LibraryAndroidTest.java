package unnamed;

import static android.content.Intent.*;
import static android.content.pm.PackageManager.*;
import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CleanupUtils.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.media.*;
import android.os.Looper;
import androidx.sqlite.db.*;
import com.mitetia.demo.TrafficWidgetProvider;
import com.mitetia.demo.TurboWidgetPinReceiver;
import java.io.File;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidTest {
   private final Context app = RuntimeEnvironment.getApplication();

   @Test
   public void loggerFiltersByLevelAndCombinesDeadKeys() {
      var priorities = new StringBuilder();
      for (int level = 3; level <= 7; level++) {
         var logger = new AppLogger(level);
         String tag = "L" + level;
         logger.debug(tag, "m");
         logger.info(tag, "m");
         logger.warn(tag, "m");
         logger.error(tag, "m");
         logger.debugWithThrowable(tag, "m", null);
         logger.errorWithThrowable(tag, "m", null);
         priorities.append(tag).append(':');
         ShadowLog.getLogsForTag(tag).forEach(item -> priorities.append(item.type));
      }
      assertEquals("L3:345636L4:4566L5:566L6:66L7:", priorities.toString());
      assertEquals("WM-PackageManagerHelper", AppLogger.createTag("PackageManagerHelper"));
      assertEquals("WM-abcdefghijklmnopqrst", AppLogger.createTag("abcdefghijklmnopqrstuv"));
      var keys = new AppLogger();
      assertEquals('`', (char) keys.combineCharacter(0x80000000 | '`'));
      assertEquals('\u00e8', (char) keys.combineCharacter('e'));
      assertEquals('e', (char) keys.combineCharacter('e'));
      keys.combineCharacter(0x80000000 | '`');
      assertEquals('q', (char) keys.combineCharacter('q'));
   }

   @Test
   public void setComponentEnabledWritesOnlyAChange() {
      var component = new ComponentName(app, TurboWidgetPinReceiver.class);
      var states = new ArrayList<>();
      for (boolean enabled : new boolean[] {false, true, false}) {
         PackageManagerHelper.setComponentEnabled(app, TurboWidgetPinReceiver.class, enabled);
         states.add(app.getPackageManager().getComponentEnabledSetting(component));
      }
      assertEquals(List.of(COMPONENT_ENABLED_STATE_DEFAULT, COMPONENT_ENABLED_STATE_ENABLED,
            COMPONENT_ENABLED_STATE_DISABLED), states);
   }

   @Test
   public void openHelperFactoryOpensNamedDatabases() {
      var created = new ArrayList<>();
      var callback = new SupportSQLiteOpenHelper.Callback(1) {
         public void onCreate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE t(a)");
            created.add(db.getPath());
         }

         public void onUpgrade(SupportSQLiteDatabase db, int from, int to) {
         }
      };
      SupportSQLiteOpenHelper.Factory factory = new MethodChannelHandler(app);
      var config = SupportSQLiteOpenHelper.Configuration.builder(app).callback(callback);
      var helper = factory.create(config.name("lib.db").build());
      helper.getWritableDatabase().execSQL("INSERT INTO t VALUES (?)", new Object[] {7});
      helper.close();
      assertEquals(List.of(new File(app.getNoBackupFilesDir(), "lib.db").getPath()), created);
      assertNull(factory.create(config.name(null).build()));
      assertNull(factory.create(config.name("").build()));
   }

   @Test
   public void keyEventReplyTellsTheResponder() throws JSONException {
      var handled = new ArrayList<>();
      var reply = new MethodChannelHandler(new MethodChannelHandler((KeyEventResponder) handled::add));
      for (String json : new String[] {"{handled:true}", "{handled:false}", null, "{handled:'maybe'}"}) {
         reply.onKeyEventHandled(json == null ? null : new JSONObject(json));
      }
      assertEquals(List.of(true, false, false, false), handled);
   }

   @Test
   public void surfaceTeardownRemovesTheOverlay() {
      var view = new bc(app);
      var overlay = new ImageOverlayView(app, ImageReader.newInstance(1, 1, 1, 1));
      view.addView(view.d = overlay);
      var renderer = new io.flutter.embedding.engine.renderer.e();
      int[] disposed = {0};
      var teardown = new SurfaceTeardown(view, renderer, () -> disposed[0]++);
      renderer.listeners.add(teardown);
      teardown.onDisplayed();
      assertTrue(renderer.listeners.isEmpty());
      assertEquals(1, disposed[0]);
      assertFalse(overlay.attached);
      assertEquals(0, view.getChildCount());
      assertNull(view.d);
      view.d = overlay;
      view.e = new ImageOverlayView(app, overlay.reader);
      teardown.onDisplayed();
      assertSame(overlay, view.d);
   }

   private Boolean receive(int trackerType, String action) {
      var tracker = new BroadcastStateTracker(trackerType);
      new ConfigReceiver(2, tracker).onReceive(app, new Intent(action));
      return tracker.state;
   }

   @Test
   public void configReceiverSetsTrackerState() {
      assertEquals(List.of(true, true, false, false, true, false, true, false),
            List.of(receive(0, ACTION_POWER_CONNECTED), receive(0, ACTION_CHARGING), receive(0, ACTION_POWER_DISCONNECTED),
                  receive(0, ACTION_DISCHARGING), receive(1, ACTION_BATTERY_OKAY), receive(1, ACTION_BATTERY_LOW),
                  receive(2, ACTION_DEVICE_STORAGE_OK), receive(2, ACTION_DEVICE_STORAGE_LOW)));
      assertNull(receive(0, ACTION_BATTERY_LOW));
      assertEquals("Received " + ACTION_DEVICE_STORAGE_LOW, ShadowLog.getLogsForTag("WM-StorageNotLowTracker").get(1).msg);
   }

   @Test
   public void notificationConfigLoadsWithInclusiveBounds() throws Exception {
      var c = loadNotificationConfig(app);
      assertEquals(List.of(60L, 60L, 8, 3600L, 1800L, 1800L, 48L, 2, 600L, 86400L, 3600L, 8, 56, 3600L, 23, 6, 104857600L),
            List.of(c.timerSeconds, c.minimumGapSeconds, c.dailyLimit, c.typeCooldownSeconds, c.clickCooldownSeconds,
                  c.reminderDelaySeconds, c.reminderTtlHours, c.perTaskLimit, c.prioritySeconds, c.resultTtlSeconds,
                  c.intervalSeconds, c.dailyCap, c.weeklyCap, c.featureCooldownSeconds, c.quietStart, c.quietEnd, c.apkMinBytes));
      assertTrue(c.enabled && c.skipWhenLocked && c.motion && c.reachRequireUnlocked && c.suppressLandscape);
      assertEquals(List.of(10, "app_installed", 9, "junk"),
            List.of(c.scenePlans.size(), c.scenePlans.get("package_added"), c.rotateTools.size(), c.rotateTools.get(0)));
      var rule = (BatteryRule) c.batteryThresholds.get(1);
      assertEquals("battery_high above 80 battery", rule.id + " " + rule.direction + " " + rule.percent + " " + rule.template);
      var json = new JSONObject("{low:10,high:3600}");
      assertEquals(10, readBoundedLong(json, "low", 10, 3600));
      assertEquals(3600, readBoundedLong(json, "high", 10, 3600));
      assertThrows(IllegalArgumentException.class, () -> readBoundedLong(json, "low", 11, 3600));
      assertThrows(IllegalArgumentException.class, () -> readBoundedLong(json, "high", 10, 3599));
      assertThrows(JSONException.class, () -> readBoundedLong(json, "missing", 0, 1));
   }

   @Test
   public void requestPinWidgetPinsAndStoresTheKind() {
      assertFalse(requestPinWidget(app, "network"));
      var manager = AppWidgetManager.getInstance(app);
      shadowOf(manager).setRequestPinAppWidgetSupported(true);
      assertTrue(requestPinWidget(app, "network"));
      shadowOf(Looper.getMainLooper()).idle();
      int[] ids = manager.getAppWidgetIds(new ComponentName(app, TrafficWidgetProvider.class));
      assertEquals(1, ids.length);
      assertEquals("network", app.getSharedPreferences("turbo_widgets", 0).getString("kind_" + ids[0], null));
   }

   @Test
   public void formatBytesSwitchesToGigabytesAtOneGibibyte() {
      assertEquals(List.of("1.5 GB", "1.0 GB", "500 MB"), List.of(formatBytes(1610612736L), formatBytes(1 << 30), formatBytes(524288000L)));
   }

   @Test
   public void imageMetadataFromFirstImageTrackRotated() throws Exception {
      var source = new ByteArrayMediaDataSource(new byte[0]);
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
      for (int rotation : new int[] {90, 180}) {
         var image = new MediaFormat();
         image.setString(MediaFormat.KEY_MIME, "image/heic");
         image.setInteger("rotation-degrees", rotation);
         ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), image, new byte[0]);
      }
      var extractor = new MediaExtractor();
      extractor.setDataSource(source);
      var info = new ImageInfo(4000, 3000);
      readImageMetadata(info, extractor);
      assertEquals("3000x4000 90", info.width + "x" + info.height + " " + info.rotation);
   }

   @Test
   public void setDecorFitsSystemWindowsReachesWindow() {
      var window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
      setDecorFitsSystemWindows(window, false);
      assertFalse(window.decorFitsSystemWindows());
      setDecorFitsSystemWindows(window, true);
      assertTrue(window.decorFitsSystemWindows());
   }
}
