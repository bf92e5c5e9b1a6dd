/*
 * Robolectric tests for helper classes in the unnamed package, each driven directly against the
 * test application context rather than through a channel. They cover log-level filtering and tag
 * building in AppLogger, dead-key combining, component enable writes, and database creation with
 * MethodChannelHandler as a SupportSQLiteOpenHelper factory. They also cover key-event replies,
 * surface teardown, broadcast-driven tracker state, bounded JSON reads, byte formatting, image
 * track metadata and the window's decor-fits flag. Each test builds its own objects.
 */
package unnamed;

import static android.content.Intent.ACTION_BATTERY_LOW;
import static android.content.Intent.ACTION_BATTERY_OKAY;
import static android.content.Intent.ACTION_DEVICE_STORAGE_LOW;
import static android.content.Intent.ACTION_DEVICE_STORAGE_OK;
import static android.content.Intent.ACTION_POWER_CONNECTED;
import static android.content.Intent.ACTION_POWER_DISCONNECTED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static android.os.BatteryManager.ACTION_CHARGING;
import static android.os.BatteryManager.ACTION_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static unnamed.CleanupUtils.formatBytes;
import static unnamed.CleanupUtils.readBoundedLong;
import static unnamed.CleanupUtils.readImageMetadata;
import static unnamed.CleanupUtils.setDecorFitsSystemWindows;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.ImageReader;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Window;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import com.mitetia.demo.TurboWidgetPinReceiver;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidTest {
   /**
    * The application context Robolectric provides, used by every test here for the package
    * manager, files and receivers.
    */
   private final Context app = RuntimeEnvironment.getApplication();

   @Test
   public void loggerFiltersByLevelAndCombinesDeadKeys() {
      StringBuilder priorities = new StringBuilder();
      // Levels 3 to 7 match android.util.Log's DEBUG through ASSERT priorities.
      for (int level = 3; level <= 7; level++) {
         AppLogger logger = new AppLogger(level);
         String tag = "L" + level;
         logger.debug(tag, "m");
         logger.info(tag, "m");
         logger.warn(tag, "m");
         logger.error(tag, "m");
         // The Throwable variants log at debug and error priority, as the expected digits show.
         logger.debugWithThrowable(tag, "m", null);
         logger.errorWithThrowable(tag, "m", null);
         priorities.append(tag).append(':');
         ShadowLog.getLogsForTag(tag).forEach(item -> priorities.append(item.type));
      }
      // Each logger drops calls below its level. L3 keeps all six (3, 4, 5, 6, then 3 and 6 for
      // the Throwable variants), L6 keeps only the two errors, and L7 keeps nothing, since no call
      // logs at 7.
      assertEquals("L3:345636L4:4566L5:566L6:66L7:", priorities.toString());
      // Tags get a "WM-" prefix.
      assertEquals("WM-PackageManagerHelper", AppLogger.createTag("PackageManagerHelper"));
      // A 22-character name is cut to its first 20 characters, giving a 23-character tag.
      assertEquals("WM-abcdefghijklmnopqrst", AppLogger.createTag("abcdefghijklmnopqrstuv"));
      AppLogger keys = new AppLogger();
      // 0x80000000 flags a dead key, as KeyCharacterMap's COMBINING_ACCENT does. Alone, it returns
      // the accent itself and stays pending.
      assertEquals('`', (char) keys.combineCharacter(0x80000000 | '`'));
      // The pending grave accent combines with e into è and is then used up, so the next e comes
      // back plain.
      assertEquals('\u00e8', (char) keys.combineCharacter('e'));
      assertEquals('e', (char) keys.combineCharacter('e'));
      keys.combineCharacter(0x80000000 | '`');
      // A pending accent with no combination for q yields q unchanged.
      assertEquals('q', (char) keys.combineCharacter('q'));
   }

   @Test
   public void setComponentEnabledWritesOnlyAChange() {
      // The receiver class gives a real component whose setting the shadow package manager tracks.
      ComponentName component = new ComponentName(app, TurboWidgetPinReceiver.class);
      List<Integer> states = new ArrayList<>();
      for (boolean enabled : new boolean[] {false, true, false}) {
         PackageManagerHelper.setComponentEnabled(app, TurboWidgetPinReceiver.class, enabled);
         states.add(app.getPackageManager().getComponentEnabledSetting(component));
      }
      // Disabling first leaves the setting at DEFAULT, while the enable and the later disable
      // store explicit states.
      assertEquals(List.of(COMPONENT_ENABLED_STATE_DEFAULT, COMPONENT_ENABLED_STATE_ENABLED,
            COMPONENT_ENABLED_STATE_DISABLED), states);
   }

   @Test
   public void openHelperFactoryOpensNamedDatabases() {
      List<String> created = new ArrayList<>();
      // A version 1 callback whose onCreate makes a table and records the database path.
      SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
         public void onCreate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE t(a)");
            created.add(db.getPath());
         }

         public void onUpgrade(SupportSQLiteDatabase db, int from, int to) {
         }
      };
      SupportSQLiteOpenHelper.Factory factory = new MethodChannelHandler(app);
      SupportSQLiteOpenHelper.Configuration.Builder config = SupportSQLiteOpenHelper.Configuration.builder(app).callback(callback);
      // MethodChannelHandler serves as the open helper factory here.
      SupportSQLiteOpenHelper helper = factory.create(config.name("lib.db").build());
      // Opening for writing runs onCreate first, so the insert finds table t.
      helper.getWritableDatabase().execSQL("INSERT INTO t VALUES (?)", new Object[] {7});
      helper.close();
      // onCreate ran once, for a file named lib.db in the no-backup files directory.
      assertEquals(List.of(new File(app.getNoBackupFilesDir(), "lib.db").getPath()), created);
      // A null or empty name gets no helper at all.
      assertNull(factory.create(config.name(null).build()));
      assertNull(factory.create(config.name("").build()));
   }

   @Test
   public void keyEventReplyTellsTheResponder() throws JSONException {
      List<Boolean> handled = new ArrayList<>();
      // Two MethodChannelHandlers wrap a responder that records each answer.
      MethodChannelHandler reply = new MethodChannelHandler(new MethodChannelHandler((KeyEventResponder) handled::add));
      for (String json : new String[] {"{handled:true}", "{handled:false}", null, "{handled:'maybe'}"}) {
         reply.onKeyEventHandled(json == null ? null : new JSONObject(json));
      }
      // Only a JSON boolean true counts as handled; false, a null object and the string 'maybe'
      // all give false.
      assertEquals(List.of(true, false, false, false), handled);
   }

   @Test
   public void surfaceTeardownRemovesTheOverlay() {
      FlutterView view = new FlutterView(app);
      ImageOverlayView overlay = new ImageOverlayView(app, ImageReader.newInstance(1, 1, 1, 1));
      // Sets up the view as if an image overlay were showing.
      view.flutterImageView = overlay;
      view.addView(overlay);
      io.flutter.embedding.engine.renderer.FlutterRenderer renderer = new io.flutter.embedding.engine.renderer.FlutterRenderer();
      int[] disposed = {0};
      SurfaceTeardown teardown = new SurfaceTeardown(view, renderer, () -> disposed[0]++);
      renderer.listeners.add(teardown);
      // onDisplayed removes the teardown from the renderer listeners, runs the dispose action
      // once, detaches the overlay, removes it from the view and clears flutterImageView.
      teardown.onDisplayed();
      assertTrue(renderer.listeners.isEmpty());
      assertEquals(1, disposed[0]);
      assertFalse(overlay.attached);
      assertEquals(0, view.getChildCount());
      assertNull(view.flutterImageView);
      view.flutterImageView = overlay;
      // When the render surface is set to a different overlay, a second onDisplayed leaves
      // flutterImageView as it is.
      view.renderSurface = new ImageOverlayView(app, overlay.reader);
      teardown.onDisplayed();
      assertSame(overlay, view.flutterImageView);
   }

   /**
    * Sends one intent through a ConfigReceiver built with 2 and a new tracker of the given type.
    * It returns the tracker's state, or null when the receiver left it unset.
    */
   private Boolean receive(int trackerType, String action) {
      BroadcastStateTracker tracker = new BroadcastStateTracker(trackerType);
      new ConfigReceiver(2, tracker).onReceive(app, new Intent(action));
      return tracker.state;
   }

   @Test
   public void configReceiverSetsTrackerState() {
      // Type 0 follows power and charging, type 1 follows battery okay or low, and type 2 follows
      // storage ok or low. Each gives true for the good state and false for the other.
      assertEquals(List.of(true, true, false, false, true, false, true, false),
            List.of(receive(0, ACTION_POWER_CONNECTED), receive(0, ACTION_CHARGING), receive(0, ACTION_POWER_DISCONNECTED),
                  receive(0, ACTION_DISCHARGING), receive(1, ACTION_BATTERY_OKAY), receive(1, ACTION_BATTERY_LOW),
                  receive(2, ACTION_DEVICE_STORAGE_OK), receive(2, ACTION_DEVICE_STORAGE_LOW)));
      // An intent meant for another tracker type leaves the state unset.
      assertNull(receive(0, ACTION_BATTERY_LOW));
      // Index 1, because the storage-ok intent was logged first under the same tag.
      assertEquals("Received " + ACTION_DEVICE_STORAGE_LOW, ShadowLog.getLogsForTag("WM-StorageNotLowTracker").get(1).msg);
   }

   @Test
   public void notificationConfigLoadsWithInclusiveBounds() throws Exception {
      JSONObject json = new JSONObject("{low:10,high:3600}");
      // Both bounds are inclusive, so values equal to min or max are returned.
      assertEquals(10, readBoundedLong(json, "low", 10, 3600));
      assertEquals(3600, readBoundedLong(json, "high", 10, 3600));
      // Raising min above the value, or lowering max below it, throws IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> readBoundedLong(json, "low", 11, 3600));
      assertThrows(IllegalArgumentException.class, () -> readBoundedLong(json, "high", 10, 3599));
      // A missing key throws JSONException rather than the range error.
      assertThrows(JSONException.class, () -> readBoundedLong(json, "missing", 0, 1));
   }

   @Test
   public void formatBytesSwitchesToGigabytesAtOneGibibyte() {
      // Units of 1024: 1610612736 / 2^30 = 1.5 gives "1.5 GB", exactly 2^30 already shows as "1.0
      // GB", and 524288000 / 2^20 = 500 gives "500 MB".
      assertEquals(List.of("1.5 GB", "1.0 GB", "500 MB"), List.of(formatBytes(1610612736L), formatBytes(1 << 30), formatBytes(524288000L)));
   }

   @Test
   public void imageMetadataFromFirstImageTrackRotated() throws Exception {
      // The same source must be registered with the shadow and passed to setDataSource, so the
      // extractor sees these tracks.
      ByteArrayMediaDataSource source = new ByteArrayMediaDataSource(new byte[0]);
      // An audio track comes first, so the reader must skip tracks that are not images.
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
      // Two image tracks follow, rotated 90 and then 180 degrees.
      for (int rotation : new int[] {90, 180}) {
         MediaFormat image = new MediaFormat();
         image.setString(MediaFormat.KEY_MIME, "image/heic");
         image.setInteger("rotation-degrees", rotation);
         ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), image, new byte[0]);
      }
      MediaExtractor extractor = new MediaExtractor();
      extractor.setDataSource(source);
      // Starts as 4000 wide and 3000 high.
      ImageInfo info = new ImageInfo(4000, 3000);
      readImageMetadata(info, extractor);
      // The first image track wins with rotation 90, and the quarter turn swaps width and height
      // to 3000 by 4000.
      assertEquals("3000x4000 90", info.width + "x" + info.height + " " + info.rotation);
   }

   @Test
   public void setDecorFitsSystemWindowsReachesWindow() {
      // A fully set up activity supplies a real window.
      Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
      setDecorFitsSystemWindows(window, false);
      // Each value passed in is read back from the window.
      assertFalse(window.decorFitsSystemWindows());
      setDecorFitsSystemWindows(window, true);
      assertTrue(window.decorFitsSystemWindows());
   }
}
