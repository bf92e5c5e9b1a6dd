/*
 * Manages the app's notifications: it creates channels, keeps a persistent tools notification
 * showing free storage and battery, stores scan results as pending task facts, and decides whether
 * to post one reminder notification. Static state (foreground, busy, running, send times, rotation
 * index, startup flag) is written by visibility changes, clicks and successful sends, and read by
 * the checks in trySendNotification. Settings and the per-day send counter share one
 * SharedPreferences file. Control runs from onVisibilityChanged or startNotifications to
 * showPersistentNotification and maybeClearStartup, then through trySendNotification to
 * buildNotification and buildNotificationView. Every decision is logged as one JSON line.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mitetia.demo.MainActivity;
import com.mitetia.demo.R;
import com.mitetia.demo.notifications.ToomNotificationActionReceiver;
import com.mitetia.demo.notifications.ToomNotificationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller in the process shares the same flags, timestamps and
 * rotation index.
 */
public final class CleanupNotifications {
  private static final String PREFS_NAME = "toom_notifications";
  private static final String PREF_ENABLED = "enabled";
  private static final String PREF_ORDINARY = "ordinary";
  private static final String PREF_TASK = "task";
  private static final String PREF_FACTS = "facts";
  /**
   * Fixed notify ids: posting again with the same id replaces the earlier notification, so at most
   * one tools notification and one reminder are shown at a time.
   */
  private static final int PERSISTENT_ID = 5200;
  private static final int ORDINARY_ID = 5201;
  /**
   * Request code for the reminder delete intent; the tools delete intent uses DISMISS_ID + 1
   * (5204), so any new id must avoid both values.
   */
  private static final int DISMISS_ID = 5203;
  /**
   * These three extra keys are written by createOpenIntent and read back by handleClickIntent when
   * the notification is tapped.
   */
  private static final String EXTRA_INSTANCE = "toom_notification_instance";
  private static final String EXTRA_SCENE = "toom_notification_scene";
  private static final String EXTRA_CLICK_ID = "toom_notification_click";
  private static final String LOG_TAG = "ToomCleanNotify";
  private static final String TASK_TYPE = "task_reminder";
  private static final String TYPE_TASK = "notification_task";
  private static final String TYPE_LIFECYCLE = "notification_lifecycle";
  private static final String TYPE_OPPORTUNITY = "notification_opportunity";
  private static final String TYPE_DELIVERY = "notification_delivery";
  private static final String TYPE_INTERACTION = "notification_interaction";
  private static final String TYPE_PERSISTENT = "persistent_notification";
  private static final String STAGE_CLEAR = "clear";
  private static final String STAGE_RECORD = "record";
  private static final String STAGE_VISIBILITY = "visibility";
  private static final String STAGE_START_SKIPPED = "start_skipped";
  private static final String STAGE_STOPPED = "stopped";
  private static final String STAGE_EVALUATE = "evaluate";
  private static final String STAGE_SKIPPED = "skipped";
  private static final String STAGE_SEND_REQUEST = "send_request";
  private static final String STAGE_SEND_RESULT = "send_result";
  private static final String STAGE_CLICK = "click";
  private static final String STATUS_SUCCESS = "success";
  private static final String STATUS_PENDING = "pending";
  private static final String STATUS_EMPTY = "empty";
  private static final String STATUS_SKIPPED = "skipped";
  private static final String STATUS_BACKGROUND = "background";
  private static final String STATUS_CONFIG_INVALID = "config_invalid";
  private static final String STATUS_DAILY_LIMIT = "daily_limit";

  /**
   * Runs the delayed DelayedSend callbacks posted after each successful reminder.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set only by onVisibilityChanged; startup reminders need it true, and every other reminder type
   * needs it false.
   */
  public static volatile boolean foreground;
  /**
   * While true, both the startup reminder and every other reminder are refused with status "busy".
   */
  public static volatile boolean busy;
  /**
   * Read, never written, in this class; persistent and reminder posts all require it.
   */
  public static volatile boolean running;
  /**
   * Wall-clock time the app went to the background, reset to 0 on return to the foreground.
   */
  public static volatile long backgroundSince;
  /**
   * elapsedRealtime of the last successful non-startup-eligible send; null until the first one,
   * which disables the minimum-gap check.
   */
  public static Long lastSentTime;
  /**
   * elapsedRealtime of the last handled notification click; drives the click cooldown.
   */
  public static Long lastClickTime;
  /**
   * Advanced only after a successful "rotate" send and used modulo the rotate tool list size.
   */
  public static int rotateIndex;
  /**
   * Wall-clock deadline; until it passes, reminder types other than the task type and startup are
   * skipped with "task_priority".
   */
  public static long taskPriorityUntil;
  public static long savedTimestamp;
  /**
   * Armed on every move to the foreground and consumed by the first successful startup_once send.
   */
  public static boolean startupPending;
  /**
   * Stops the tools notification from being reposted more than once per foreground session;
   * cleared on each move to the foreground and on a forced Prefs.requestRefresh.
   */
  public static boolean persistentShown;
  public static final LinkedHashMap lastSentByType = new LinkedHashMap(); // type -> elapsedRealtime of the last send

  // --- Channels ---------------------------------------------------------------------------

  public static boolean isChannelUsable(Context context, String channelId) {
    // Channels exist only from API 26, so older devices always get true. A channel that does not
    // exist yet counts as usable; a blocked one does not. For the two foreground ids the paired
    // background channel is also checked, so blocking either one blocks both, e.g.
    // "toomclean_foreground_tools_v1" at default importance with "toomclean_tools_v2" blocked
    // returns false. Other ids are judged only by their own channel.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      final String fallbackChannelId = channelId.equals("toomclean_foreground_tools_v1") ? "toomclean_tools_v2" : (channelId.equals("toomclean_foreground_reminders_v1") ? "toomclean_reminders_v1" : null);
      NotificationChannel channel = manager.getNotificationChannel(channelId);
      if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
        return false;
      if (fallbackChannelId != null) {
        NotificationChannel fallback = manager.getNotificationChannel(fallbackChannelId);
        return fallback == null || fallback.getImportance() != NotificationManager.IMPORTANCE_NONE;
      }
    }
    return true;
  }
  public static void ensureChannels(Context context) {
    // Only missing channels are created; an existing channel is never recreated or changed here,
    // so a user's settings on it stay as they are.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager manager = context.getSystemService(NotificationManager.class);
      LocaleStrings strings = new LocaleStrings(context);
      if (ChannelApi.findToolsChannel(manager) == null) {
        NotificationChannel legacy = ChannelUtils.findLegacyToolsChannel(manager);
        // The new tools channel takes over the legacy channel's importance, sound and vibration
        // only when the user blocked it or, on API 29+, set its importance; otherwise it starts at
        // IMPORTANCE_HIGH.
        boolean reuseLegacy = legacy != null && (legacy.getImportance() == NotificationManager.IMPORTANCE_NONE || (Build.VERSION.SDK_INT >= 29 && legacy.hasUserSetImportance()));
        String channelName = strings.get("channel_tools");
        NotificationChannel channel = ChannelApi.createToolsChannel(channelName, reuseLegacy ? legacy.getImportance() : NotificationManager.IMPORTANCE_HIGH);
        if (reuseLegacy) {
          channel.setSound(legacy.getSound(), legacy.getAudioAttributes());
          channel.enableVibration(legacy.shouldVibrate());
        }
        ChannelApi.applyDefaults(channel);
        manager.createNotificationChannel(channel);
      }
      // The reminders channel has no legacy carry-over and is built with the defaults from
      // createRemindersChannel.
      if (ChannelApi.findRemindersChannel(manager) == null) { NotificationChannel channel = ChannelApi.createRemindersChannel(strings.get("channel_reminders")); ChannelApi.applyDefaults(channel); manager.createNotificationChannel(channel); }
      // Each foreground channel is paired with its background channel. Its importance is capped at
      // DEFAULT and follows the paired channel down when that one is blocked or user-set, e.g.
      // paired LOW gives min(LOW, DEFAULT) = LOW, a blocked pair gives NONE, and an untouched pair
      // gives DEFAULT.
      for (Entry item : CollectionsKt.listOf(new Entry[]{new Entry("toomclean_foreground_tools_v1", "toomclean_tools_v2"), new Entry("toomclean_foreground_reminders_v1", "toomclean_reminders_v1")})) {
        String channelId = (String) item.key;
        String legacyId = (String) item.value;
        if (manager.getNotificationChannel(channelId) != null) continue;
        NotificationChannel legacy = manager.getNotificationChannel(legacyId);
        boolean boundedLiveChannel = legacy != null && (legacy.getImportance() == NotificationManager.IMPORTANCE_NONE || (Build.VERSION.SDK_INT >= 29 && legacy.hasUserSetImportance()));
        int accessibleImportance = boundedLiveChannel ? Math.min(legacy.getImportance(), NotificationManager.IMPORTANCE_DEFAULT) : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel accessible = ChannelApi.createChannel(accessibleImportance, channelId,
            strings.get(Intrinsics.areEqual(legacyId, "toomclean_tools_v2") ? "channel_tools" : "channel_reminders"));
        // Sound and vibration are muted so posts made while the app is on screen stay silent.
        ChannelUtils.muteSound(accessible);
        ChannelApi.muteVibration(accessible);
        ChannelApi.applyDefaults(accessible);
        manager.createNotificationChannel(accessible);
      }
    }
  }

  // --- Permission and config --------------------------------------------------------------
  public static boolean isEnabled(Context context) {
    // Defaults to true when the key is absent, so notifications are on until the user turns them
    // off; isOrdinaryEnabled uses the same default.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_ENABLED, true);
  }
  public static boolean isOrdinaryEnabled(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_ORDINARY, true);
  }
  public static boolean notificationsAllowed(Context context) {
    // This is the app-wide system switch, independent of any single channel.
    return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
  }
  public static boolean isToolsNotificationAllowed(Context context) {
    // The user switch, the system permission, the tools channel and the loaded config must all
    // allow it. A config that fails to load counts as disabled instead of throwing.
    if (isEnabled(context) && notificationsAllowed(context)
        && isChannelUsable(context, "toomclean_tools_v2")) {
      boolean configEnabled;
      try { configEnabled = CleanupUtils.loadNotificationConfig(context).enabled; }
      catch (Throwable th) { configEnabled = false; }
      return configEnabled;
    }
    return false;
  }
  public static void clearTaskState(Context context) {
    // Drops the pending task and all stored scan facts in one edit, then ends any task-priority
    // window.
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREF_TASK).remove(PREF_FACTS).apply();
    taskPriorityUntil = 0L;
    // Mask 56 sets bits 8, 16 and 32, so the log line carries only type, stage and status.
    logEventOptional(TYPE_TASK, STAGE_CLEAR, STATUS_SUCCESS, null, null, null, 56);
  }

  // --- Main flow --------------------------------------------------------------------------
  public static Map setNotificationsEnabled(Context context, boolean enabled, boolean ordinary) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // Both flags are stored before start or stop runs, because those methods read them back from
    // preferences.
    prefs.edit().putBoolean(PREF_ENABLED, enabled).putBoolean(PREF_ORDINARY, ordinary).apply();
    if (enabled) startNotifications(context); else stopNotifications(context);
    // Turning reminders off removes a reminder already on screen but leaves the tools notification
    // alone; the return value is a fresh getStatusMap snapshot.
    if (!ordinary) context.getSystemService(NotificationManager.class).cancel(ORDINARY_ID);
  return getStatusMap(context); }

  public static PendingIntent createOpenIntent(Context context, String tool, String instanceId, String scene) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The action embeds tool and instance id, so intents for different instances do not match each
    // other even when their request codes collide; FLAG_UPDATE_CURRENT replaces the extras of a
    // matching one.
    intent.setAction("com.mitetia.demo.notification.OPEN." + tool + "." + instanceId);
    intent.putExtra("notificationTool", tool);
    intent.putExtra(EXTRA_INSTANCE, instanceId);
    intent.putExtra(EXTRA_SCENE, scene);
    // A new click id per intent lets handleClickIntent log each tap once and then strip the id.
    intent.putExtra(EXTRA_CLICK_ID, UUID.randomUUID().toString());
    // The request code is the tool name's hash, so every view that opens the same tool for the
    // same instance shares one PendingIntent.
    return PendingIntent.getActivity(context, tool.hashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static void recordScanResult(Context context, Map result, String type) throws JSONException {
    ScanSummary summary = null;
    // A summary is built only for a known target type when the scan finished, was neither
    // cancelled nor truncated, had no media query failure and had storage access; any other result
    // returns without touching preferences.
    if (ScanTargets.types.contains(type)
        && Intrinsics.areEqual(result.get("complete"), Boolean.TRUE)
        && !Intrinsics.areEqual(result.get("cancelled"), Boolean.TRUE)
        && !Intrinsics.areEqual(result.get("truncated"), Boolean.TRUE)
        && !Intrinsics.areEqual(result.get("mediaQueryFailed"), Boolean.TRUE)
        && Intrinsics.areEqual(result.get("storageGranted"), Boolean.TRUE)) {
      Object filesValue = result.get("files");
      // If "files" is not a list, no summary is built and the method returns.
      if (filesValue instanceof List) {
        List<Map> clearable = new ArrayList<>();
        for (Object file : (List<?>) filesValue) {
          if (!(file instanceof Map)) continue;
          Map instance = (Map) file;
          // Only entries flagged clearable and not flagged keeper are counted; entries that are
          // not maps are skipped.
          if (!Intrinsics.areEqual(instance.get("clearable"), Boolean.TRUE) || Intrinsics.areEqual(instance.get("keeper"), Boolean.TRUE)) continue;
          // For screenshots the name must also contain one of the listed screenshot words; a
          // missing name becomes the text "null" and never matches.
          if (type.equals("screenshots") && !Pattern.compile("screenshot|screen_shot|screen-shot|截屏|截图|スクリーンショット", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(String.valueOf(instance.get("name"))).find()) continue;
          clearable.add(instance);
        }
        // Bytes are summed over the kept entries, with non-numeric sizes counted as 0 and
        // negatives clamped to 0, e.g. sizes 100, -5 and "x" give 100 bytes with a count of 3.
        long bytes = 0L;
        for (Map instance : clearable) {
          Object sizeValue = instance.get("size");
          long size = sizeValue instanceof Number ? ((Number) sizeValue).longValue() : 0L;
          if (size < 0L) size = 0L;
          bytes += size;
        }
        summary = new ScanSummary(bytes, type, clearable.size());
      }
    }
    if (summary == null) return;
    Object scanIdValue = result.get("scanId");
    String scanId = scanIdValue == null ? null : scanIdValue.toString();
    // A missing or blank scan id drops the result, because the task is keyed by scan id.
    if (scanId == null || StringsKt.isBlank(scanId)) return;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    JSONObject facts;
    // Unreadable stored JSON is replaced with an empty object instead of failing the record.
    try { facts = new JSONObject(prefs.getString(PREF_FACTS, "{}")); }
    catch (Throwable th) { facts = new JSONObject(); }
    long now = System.currentTimeMillis();
    JSONObject entry = new JSONObject()
      .put("target", type).put("count", summary.count).put("bytes", summary.bytes)
      .put("scan_at", now).put("scan_id", scanId);
    // Facts are keyed by target type, so a newer scan of the same type overwrites the older entry.
    facts.put(type, entry);
    SharedPreferences.Editor edit = prefs.edit().putString(PREF_FACTS, facts.toString());
    JSONObject task;
    try { task = new JSONObject(prefs.getString(PREF_TASK, "{}") == null ? "{}" : prefs.getString(PREF_TASK, "{}")); }
    catch (Throwable th) { task = new JSONObject(); }
    // A scan with items becomes the new task (with sent = 0) only when its scan id differs from
    // the current task's, even if that task had another target. A scan with nothing to clear
    // removes the task only when the task targets the same type, e.g. an empty "screenshots" scan
    // leaves an "apks" task in place.
    if (summary.count > 0 && !Intrinsics.areEqual(task.optString("scan_id"), scanId))
      edit.putString(PREF_TASK, new JSONObject(entry.toString()).put("sent", 0).toString());
    else if (summary.count == 0 && Intrinsics.areEqual(task.optString("target"), type)) {
      edit.remove(PREF_TASK);
    }
    // Facts and task are written in one apply, so readers see both changes together.
    edit.apply();
    logEventOptional(TYPE_TASK, STAGE_RECORD,
        summary.count > 0 ? STATUS_PENDING : STATUS_EMPTY, null, null, null, 56);
  }

  public static void onVisibilityChanged(Context context, boolean visible) {
    // Repeated reports of the same state are ignored, so the transition steps below run once per
    // change.
    if (foreground == visible) return;
    foreground = visible;
    logEventOptional(TYPE_LIFECYCLE, STAGE_VISIBILITY,
        visible ? "foreground" : STATUS_BACKGROUND, null, null, null, 56);
    if (visible) {
      // Entering the foreground re-arms the startup reminder, allows one tools repost and removes
      // any reminder posted while in the background.
      backgroundSince = 0L;
      startupPending = true;
      persistentShown = false;
      context.getSystemService(NotificationManager.class).cancel(ORDINARY_ID);
      if (running) {
        showPersistentNotification(context);
        // The startup reminder is tried only after the tools notification, and only when the
        // service is already running.
        maybeClearStartup(context);
      }
    }
    else { backgroundSince = System.currentTimeMillis(); startupPending = false; if (running) showPersistentNotification(context); }
  }
  public static void startNotifications(Context context) {
    // Channels are created first so the usability checks below see real channels.
    ensureChannels(context);
    // Start is attempted only while the app is in the foreground; otherwise it is logged as
    // "not_eligible" and nothing happens.
    if (isEnabled(context) && notificationsAllowed(context) && isChannelUsable(context, "toomclean_tools_v2") && foreground) {
      boolean configEnabled;
      try { configEnabled = CleanupUtils.loadNotificationConfig(context).enabled; }
      catch (Throwable th) { configEnabled = false; }
      if (!configEnabled) {
        logEventOptional(TYPE_LIFECYCLE, STAGE_START_SKIPPED, "config_disabled_or_invalid", null, null, null, 56);
        return;
      }
      Prefs controller = Prefs.prefs;
      Prefs.prepare(context);
      // If running is already true after the start call, the tools notification and startup
      // reminder are handled right away.
      if (running) { showPersistentNotification(context); maybeClearStartup(context); }
      controller.requestRefresh(context, "visible", true);
      return;
    }
    logEventOptional(TYPE_LIFECYCLE, STAGE_START_SKIPPED, "not_eligible", null, null, null, 56);
  }
  public static void maybeClearStartup(Context context) {
    // startupPending clears only on a successful send; trySendNotification also clears it itself
    // on success.
    if (startupPending && foreground && !busy && running
        && trySendNotification(context, "startup_once", "battery", "batteryTool")) startupPending = false;
  }
  public static void stopNotifications(Context context) {
    // The disabled flag is stored first, so later checks refuse to post even if cancelling the
    // scheduled work fails.
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_ENABLED, false).apply();
    // Cancel the unique maintenance work; any failure here is ignored.
    try {
      WorkManager workRuntime;
      // getInstance throws IllegalStateException before initialization; in that case the runtime
      // is initialized and getInstance called again, and a second failure is caught by the outer
      // catch.
      try {
        workRuntime = WorkManager.getInstance(context);
      } catch (IllegalStateException ex) {
        try {
          WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (Throwable th) { }
        workRuntime = WorkManager.getInstance(context);
      }
      workRuntime.cancelUniqueWork("toomclean_notification_maintenance");
    } catch (Throwable th) { }
    // Clears the pending service start, then stops the service and removes both notifications
    // regardless of how the cancel went.
    Prefs.lastSyncTime = 0L;
    context.stopService(new Intent(context, ToomNotificationService.class));
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    manager.cancel(ORDINARY_ID);
    manager.cancel(PERSISTENT_ID);
    logEventOptional(TYPE_LIFECYCLE, STAGE_STOPPED, "user_disabled", null, null, null, 56);
  }
  public static Notification buildForegroundNotification(ToomNotificationService service) {
    // The channel follows the current visibility; the result is ongoing, silent and alerts only
    // once.
    String channel = foreground ? "toomclean_foreground_tools_v1" : "toomclean_tools_v2";
    Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? ChannelApi.newBuilder(service, channel) : new Notification.Builder(service);
    return builder.setSmallIcon(R.drawable.toom_notification_small).setContentTitle("ToomClean")
        .setOngoing(true).setOnlyAlertOnce(true).setSound(null).setVibrate(new long[0]).setVisibility(Notification.VISIBILITY_PRIVATE).build();
  }
  public static boolean trySendNotificationWithDefaults(Context context, String type, String scene, int defaultsMask) {
    // Bit 4 of the mask discards the given scene so the configured plan for this type decides; no
    // target tool is passed.
    return trySendNotification(context, type, (defaultsMask & 4) != 0 ? null : scene, null);
  }
  public static boolean trySendNotification(Context context, String type, String scene, String targetTool) {
    // One attempt id ties together every log line of this attempt, including the delayed
    // callbacks.
    String attemptId = UUID.randomUUID().toString();
    // Mask 16 drops only the instance id; the scene field carries the type.
    logEventOptional(TYPE_OPPORTUNITY, STAGE_EVALUATE, STATUS_PENDING, attemptId, null, type, 16);
    MonitorConfig config;
    try { config = CleanupUtils.loadNotificationConfig(context); }
    catch (Exception ex) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED,
        STATUS_CONFIG_INVALID, attemptId, null, type, 16); return false; }
    // An explicit scene overrides the configured plan; a missing plan counts as "off".
    String planScene = scene == null ? (String) config.scenePlans.get(type) : scene;
    if (planScene == null) planScene = "off";
    if (planScene.equals("off")) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, "scene_off", attemptId, null, type, 16); return false; }
    long now = SystemClock.elapsedRealtime();
    boolean startupType = type.equals("startup_once");
    boolean foregroundClear = foreground && startupPending;
    boolean backgroundClear = !foreground;
    // startup_once may send only while in the foreground with a startup still pending; every other
    // type may send only while in the background.
    if (startupType ? !foregroundClear : !backgroundClear) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, "visibility_or_startup_consumed", attemptId, null, type, 16); return false; }
    String channel = startupType ? "toomclean_foreground_reminders_v1" : "toomclean_reminders_v1";
    boolean master = config.enabled && isEnabled(context) && isOrdinaryEnabled(context);
    boolean runningClear = running;
    boolean permissionClear = notificationsAllowed(context);
    boolean channelClear = isChannelUsable(context, channel);
    boolean visibilityClear = !foreground || startupType;
    boolean busyClear = !busy;
    boolean unlockedClear = !config.skipWhenLocked || !context.getSystemService(KeyguardManager.class).isKeyguardLocked();
    // Startup reminders skip the minimum gap, per-type cooldown and click cooldown, and below also
    // the task priority and daily limit.
    Long suppressionLastSent = startupType ? null : lastSentTime;
    Long lastTypeSent = startupType ? null : (Long) lastSentByType.get(type);
    Long lastClick = startupType ? null : lastClickTime;
    // Example: minimumGapSeconds 300 gives 300000 ms; with the last send at elapsed 1000000 and
    // now 1200000, 200000 < 300000, so the attempt is skipped as "minimum_gap".
    long backoffMs = config.minimumGapSeconds * 1000L;
    // Checks run in a fixed order and only the first failure is logged, so "disabled" hides a
    // missing permission or blocked channel.
    String status = !master ? "disabled" : (!runningClear ? "service_not_running" : (!permissionClear ? "permission_missing" : (!channelClear ? "channel_blocked" : (!visibilityClear ? "foreground" : (!busyClear ? "busy" : (!unlockedClear ? "locked" : (suppressionLastSent != null && now - suppressionLastSent < backoffMs ? "minimum_gap" : null))))))); if (status != null) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, status, attemptId, null, type, 16); return false; }
    if (!startupType && !type.equals(TASK_TYPE) && System.currentTimeMillis() < taskPriorityUntil) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, "task_priority", attemptId, null, type, 16); return false; }
    // The per-type cooldown compares against this type's own last send, and the next check against
    // the last click, each with its own configured seconds.
    if (!startupType && lastTypeSent != null && now - lastTypeSent < config.typeCooldownSeconds * 1000L) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, "cooldown", attemptId, null, type, 16); return false; }
    if (!startupType && lastClick != null && now - lastClick < config.clickCooldownSeconds * 1000L) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, "cooldown", attemptId, null, type, 16); return false; }
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // The day key uses the device's default time zone; when the stored day differs, the count
    // starts again at 0.
    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    int count = !Intrinsics.areEqual(prefs.getString("sent_day", ""), date) ? 0 : prefs.getInt("sent_count", 0);
    // A daily limit of 0 or less means no limit; startup sends ignore the limit but still add to
    // the count.
    if (!startupType && config.dailyLimit > 0 && count >= config.dailyLimit) { logEventOptional(TYPE_OPPORTUNITY, STAGE_SKIPPED, STATUS_DAILY_LIMIT, attemptId, null, type, 16); return false; }
    // "rotate" picks a tool by rotateIndex modulo the list size, e.g. three tools and index 4 give
    // index 1; any other plan value is used as the tool name.
    String tool = planScene.equals("rotate") ? (String) config.rotateTools.get(rotateIndex % config.rotateTools.size()) : planScene;
    String instanceId = UUID.randomUUID().toString();
    logEvent(TYPE_DELIVERY, STAGE_SEND_REQUEST, STATUS_PENDING, attemptId, instanceId, type);
    try {
      Notification notification = buildNotification(context, tool, instanceId, type, targetTool);
      // State is checked again after building, since visibility, busy or settings may have changed
      // meanwhile; a late refusal is logged as "skipped".
      if (!(startupType ? (foreground && startupPending) : !foreground) || busy
          || !isEnabled(context) || !isOrdinaryEnabled(context) || !notificationsAllowed(context)
          || !isChannelUsable(context, channel)) { logEvent(TYPE_DELIVERY, STAGE_SEND_RESULT, STATUS_SKIPPED, attemptId, instanceId, type); return false; }
      context.getSystemService(NotificationManager.class).notify(ORDINARY_ID, notification);
      // Bookkeeping runs only after notify succeeds: the startup flag, both timestamps, rotation
      // and the daily count.
      if (startupType) startupPending = false;
      lastSentTime = now;
      lastSentByType.put(type, now);
      if (planScene.equals("rotate")) rotateIndex++;
      prefs.edit().putString("sent_day", date).putInt("sent_count", count + 1).apply();
      logEvent(TYPE_DELIVERY, STAGE_SEND_RESULT, STATUS_SUCCESS, attemptId, instanceId, type);
      // Three DelayedSend callbacks are posted at 500, 2000 and 5000 ms with the same attempt and
      // instance ids.
      for (Object delay : CollectionsKt.listOf(new Long[]{500L, 2000L, 5000L})) mainHandler.postDelayed(new DelayedSend(context, attemptId, instanceId, type, 1), ((Number) delay).longValue());
    }
    catch (Exception ex) { logEvent(TYPE_DELIVERY, STAGE_SEND_RESULT, ex.getClass().getSimpleName(), attemptId, instanceId, type); return false; }
    return true;
  }
  public static void handleClickIntent(MainActivity activity, Intent intent) {
    if (intent == null) return;
    // Only intents carrying a click id count as clicks; the id is removed so a second call with
    // the same Intent object returns early.
    String attemptId = intent.getStringExtra(EXTRA_CLICK_ID);
    if (attemptId == null) return;
    intent.removeExtra(EXTRA_CLICK_ID);
    // Starts the click cooldown used by trySendNotification.
    lastClickTime = SystemClock.elapsedRealtime();
    logEvent(TYPE_INTERACTION, STAGE_CLICK, STATUS_SUCCESS, attemptId,
        intent.getStringExtra(EXTRA_INSTANCE), intent.getStringExtra(EXTRA_SCENE));
  }

  public static Map getStatusMap(Context context) {
    // Channels are created first so the channel fields reflect real channels; if config fails to
    // load, its fields are null and configValid is false.
    ensureChannels(context);
    MonitorConfig config;
    try { config = CleanupUtils.loadNotificationConfig(context); }
    catch (Throwable th) { config = null; }
    return MapBuilder.of(new Entry[]{
        new Entry("enabled", Boolean.valueOf(isEnabled(context))), new Entry("ordinary", Boolean.valueOf(isOrdinaryEnabled(context))),
        new Entry("running", Boolean.valueOf(running)), new Entry("permission", Boolean.valueOf(notificationsAllowed(context))),
        new Entry("toolsChannel", Boolean.valueOf(isChannelUsable(context, "toomclean_tools_v2"))), new Entry("ordinaryChannel", Boolean.valueOf(isChannelUsable(context, "toomclean_reminders_v1"))),
        new Entry("foreground", Boolean.valueOf(foreground)), new Entry("busy", Boolean.valueOf(busy)),
        new Entry("configSource", "local"), new Entry("fcmEnabled", Boolean.valueOf(false)),
        new Entry("timerSeconds", config == null  ? null : Long.valueOf(config.timerSeconds)), new Entry("minimumGapSeconds", config == null  ? null : Long.valueOf(config.minimumGapSeconds)),
        new Entry("foregroundToolsChannel", Boolean.valueOf(isChannelUsable(context, "toomclean_foreground_tools_v1"))),
        new Entry("foregroundOrdinaryChannel", Boolean.valueOf(isChannelUsable(context, "toomclean_foreground_reminders_v1"))),
        new Entry("configValid", Boolean.valueOf(config != null)),
        new Entry("configEnabled", config == null  ? null : Boolean.valueOf(config.enabled))});
  }

  public static Notification buildNotification(Context context, String tool, String instanceId, String scene, String targetTool) {
    LocaleStrings strings = new LocaleStrings(context);
    // The startup reminder uses a fixed title and a live status line; other scenes use the
    // localized title and body keyed by tool.
    String title = scene.equals("startup_once") ? "ToomClean" : strings.get(tool);
    String body;
    if (scene.equals("startup_once")) {
      Long available;
      try { available = Long.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes()); }
      catch (Throwable th) { available = null; }
      BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
      // A battery value outside 0 to 100 is shown as "—", as is storage or memory that cannot be
      // read.
      Integer battery = Integer.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)); if (battery < 0 || battery >= 101) battery = null;
      String storage; if (available == null) storage = null; else storage = Formatter.formatShortFileSize(context, available.longValue()); if (storage == null) storage = "—";
      String memory; try {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        context.getSystemService(ActivityManager.class).getMemoryInfo(info);
        memory = Formatter.formatShortFileSize(context, info.availMem);
      } catch (Throwable th) { memory = "—"; }
      // In English this gives text such as "Free 12 GB · RAM 2.1 GB · Battery 80%", depending on
      // Formatter output.
      body = localizedLabel(strings.language, "free") + " " + storage + " · RAM " + memory
        + " · " + localizedLabel(strings.language, "batteryTool") + " "
        + (battery != null ? battery + "%" : "—");
    }
    else
      body = strings.get(tool.equals("app_installed") ? "installed_body" : (tool.equals("app_uninstalled") ? "uninstalled_body" : (tool.equals("battery") ? "battery_body" : "body")));
    // An explicit target tool wins; otherwise app_installed opens "apks", app_uninstalled opens
    // "junk", battery opens "batteryTool", and any other tool opens itself.
    String toolTarget = targetTool != null ? targetTool : (tool.equals("app_installed") ? "apks" : (tool.equals("app_uninstalled") ? "junk" : (tool.equals("battery") ? "batteryTool" : tool)));
    PendingIntent open = createOpenIntent(context, toolTarget, instanceId, scene);
    String viewLabel = strings.get("view");
    boolean foregroundNotification = scene.equals("startup_once");
    // The channel choice matches the one trySendNotification checked, so the checked channel is
    // the one posted to.
    String channel = foregroundNotification ? "toomclean_foreground_reminders_v1" : "toomclean_reminders_v1";
    Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? ChannelApi.newBuilder(context, channel) : new Notification.Builder(context))
        .setSmallIcon(R.drawable.toom_notification_small).setContentTitle(title).setContentText(body)
        .setContentIntent(open).setAutoCancel(true).setCategory("reminder")
        .setPriority(foregroundNotification ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MAX)
        .setVisibility(Notification.VISIBILITY_PRIVATE).setOnlyAlertOnce(false).setColor(Color.rgb(18, 100, 73));
    Bundle extras = new Bundle(); extras.putString(EXTRA_INSTANCE, instanceId);
    // The delete intent's data URI holds the instance id, so dismissals of different instances do
    // not match even though they share request code DISMISS_ID.
    builder.setExtras(extras)
      .setDeleteIntent(PendingIntent.getBroadcast(
          context, DISMISS_ID,
          new Intent(context, ToomNotificationActionReceiver.class)
              .setAction("com.mitetia.demo.notifications.DISMISS")
              .setData(Uri.parse("toomclean://notification/".concat(instanceId)))
              .putExtra(EXTRA_INSTANCE, instanceId).putExtra("scene", scene),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    // The startup reminder is posted silently, matching its muted foreground channel.
    if (foregroundNotification) builder.setSound(null).setVibrate(new long[0]);
    // At font scale 1.5 or above, plain big text with an action button replaces the custom
    // layouts, which may not fit enlarged text.
    if (context.getResources().getConfiguration().fontScale >= 1.5f) {
      builder.setStyle(new Notification.BigTextStyle().bigText(body))
        .addAction(new Notification.Action.Builder(null, viewLabel, open).build());
    } else {
      builder.setStyle(new Notification.DecoratedCustomViewStyle())
        .setCustomContentView(buildNotificationView(context, tool, title, body, viewLabel, open, R.layout.toom_notification_compact))
        .setCustomBigContentView(buildNotificationView(context, tool, title, body, viewLabel, open, R.layout.toom_notification_ordinary))
        .setCustomHeadsUpContentView(buildNotificationView(context, tool, title, body, viewLabel, open, R.layout.toom_notification_compact));
    }
    return builder.build();
  }

  public static final RemoteViews buildNotificationView(Context context, String tool, String title, String body,
      String actionLabel, PendingIntent intent, int layoutId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
    int artId;
    // Unknown tools, including "junk", fall back to the scan artwork.
    switch (tool) {
      case "app_installed": artId = R.drawable.toom_notification_package; break;
      case "images": artId = R.drawable.toom_notification_photo; break;
      case "videos": artId = R.drawable.toom_notification_video; break;
      case "battery": artId = R.drawable.toom_notification_battery; break;
      case "screenshots": artId = R.drawable.toom_notification_screenshot; break;
      case "apks": artId = R.drawable.toom_notification_package; break;
      case "large": artId = R.drawable.toom_notification_folder; break;
      case "app_uninstalled": artId = R.drawable.toom_notification_folder; break;
      case "duplicatePhotos": artId = R.drawable.toom_notification_duplicate; break;
      case "appCache": artId = R.drawable.toom_notification_cache; break;
      case "notifications": artId = R.drawable.toom_notification_bell; break;
      case "downloads": artId = R.drawable.toom_notification_download; break;
      default: artId = R.drawable.toom_notification_scan; break;
    }
    views.setImageViewResource(R.id.toom_notification_art, artId);
    views.setTextViewText(R.id.toom_notification_title, title);
    // Only the expanded layout has a body line.
    if (layoutId == R.layout.toom_notification_ordinary) {
      views.setTextViewText(R.id.toom_notification_body, body);
    }
    // The whole view and the call-to-action both open the same intent as the notification body.
    CommonUtils.bindActionButton(context, views, actionLabel, intent);
    views.setOnClickPendingIntent(R.id.toom_notification_root, intent);
    views.setOnClickPendingIntent(R.id.toom_notification_cta, intent);
    return views;
  }

  public static void showPersistentNotification(Context context) {
    // Requires the service running and tools notifications allowed by settings, permission,
    // channel and config.
    if (!running || !isToolsNotificationAllowed(context)) return;
    // In the foreground the tools notification is posted once per session; in the background each
    // call reposts it.
    if (foreground && persistentShown) return;
    // Visibility is captured here so a change during building can be detected before posting.
    boolean wasForeground = foreground;
    if (!isChannelUsable(context, wasForeground ? "toomclean_foreground_tools_v1" : "toomclean_tools_v2")) return;
    LocaleStrings strings = new LocaleStrings(context);
    String instanceId = UUID.randomUUID().toString();
    RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.toom_notification_tools);
    List<ToolRow> rows = CollectionsKt.listOf(new ToolRow[]{
        new ToolRow(R.id.toom_notification_tool_one, R.id.toom_notification_label_one, "screenshots"),
        new ToolRow(R.id.toom_notification_tool_two, R.id.toom_notification_label_two, "junk"),
        new ToolRow(R.id.toom_notification_tool_three, R.id.toom_notification_label_three, "duplicatePhotos"),
        new ToolRow(R.id.toom_notification_tool_four, R.id.toom_notification_label_four, "apks"),
        new ToolRow(R.id.toom_notification_tool_five, R.id.toom_notification_label_five, "batteryTool")});
    // Each of the five tool rows gets a localized label, the same text as its content description,
    // and an open intent sharing one instance id.
    for (ToolRow row : rows) {
      int buttonId = row.buttonId.intValue();
      int labelId = row.labelId.intValue();
      String label = localizedLabel(strings.language, row.tool);
      view.setTextViewText(labelId, label);
      view.setContentDescription(buttonId, label);
      view.setOnClickPendingIntent(buttonId, createOpenIntent(context, row.tool, instanceId, "persistent"));
    }
    CommonUtils.bindActionButton(context, view, strings.get("scan"), createOpenIntent(context, "junk", instanceId, "persistent"));
    Long availableBytes;
    try { availableBytes = Long.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes()); }
    catch (Throwable th) { availableBytes = null; }
    BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
    Integer battery = Integer.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    if (battery < 0 || battery >= 101) battery = null;
    view.setTextViewText(R.id.toom_notification_storage_label, localizedLabel(strings.language, "free"));
    view.setTextViewText(R.id.toom_notification_storage_value, availableBytes == null ? "—" : Formatter.formatShortFileSize(context, availableBytes.longValue()));
    view.setTextViewText(R.id.toom_notification_battery_label, localizedLabel(strings.language, "batteryTool"));
    view.setTextViewText(R.id.toom_notification_battery_value, battery != null ? battery + "%" : "—");
    view.setOnClickPendingIntent(R.id.toom_notification_storage_info, createOpenIntent(context, "junk", instanceId, "persistent"));
    view.setOnClickPendingIntent(R.id.toom_notification_battery_info, createOpenIntent(context, "batteryTool", instanceId, "persistent"));
    view.setOnClickPendingIntent(R.id.toom_notification_status, createOpenIntent(context, "batteryTool", instanceId, "persistent"));
    view.setOnClickPendingIntent(R.id.toom_notification_cta, createOpenIntent(context, "junk", instanceId, "persistent"));
    // The collapsed view is a copy with the call-to-action, status and row labels hidden, so only
    // icons and the storage and battery figures remain.
    RemoteViews compact = view.clone();
    compact.setViewVisibility(R.id.toom_notification_cta_container, View.GONE);
    compact.setViewVisibility(R.id.toom_notification_cta, View.GONE);
    compact.setViewVisibility(R.id.toom_notification_motion, View.GONE);
    compact.setViewVisibility(R.id.toom_notification_status, View.GONE);
    for (ToolRow row : rows) compact.setViewVisibility(row.labelId.intValue(), View.GONE);
    boolean foregroundNow = foreground;
    String channel = foregroundNow ? "toomclean_foreground_tools_v1" : "toomclean_tools_v2";
    Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? ChannelApi.newBuilder(context, channel) : new Notification.Builder(context))
        .setSmallIcon(R.drawable.toom_notification_small).setContentTitle(strings.get("tools"))
        .setContentText(strings.get("quick_body"))
        .setContentIntent(createOpenIntent(context, "junk", instanceId, "persistent"))
        .setColor(Color.rgb(18, 100, 73)).setOngoing(true).setOnlyAlertOnce(true)
        .setPriority(foregroundNow ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_HIGH)
        .setVisibility(Notification.VISIBILITY_PRIVATE)
        .setDeleteIntent(PendingIntent.getBroadcast(
            context, DISMISS_ID + 1,
            new Intent(context, ToomNotificationActionReceiver.class)
                .setAction("com.mitetia.demo.notifications.TOOLS_DISMISS"),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    Bundle persistentExtras = new Bundle(); persistentExtras.putString(EXTRA_INSTANCE, instanceId);
    builder.setExtras(persistentExtras);
    if (foregroundNow) builder.setSound(null).setVibrate(new long[0]);
    // Large font scales fall back to the standard layout.
    if (context.getResources().getConfiguration().fontScale < 1.5f) {
      builder.setStyle(new Notification.DecoratedCustomViewStyle())
          .setCustomContentView(compact)
          .setCustomBigContentView(view);
    }
    Notification notification = builder.build();
    // Post only if visibility did not change while the notification was being built.
    if (foreground == wasForeground) {
      // persistentShown is checked again in case a post happened while this one was being built.
      boolean dedupe = !foreground || !persistentShown;
      if (dedupe) {
        // The scene logged is "startup_once" for a foreground post and "background" otherwise.
        String scene = wasForeground ? "startup_once" : "background";
        String attemptId = UUID.randomUUID().toString();
        String instance = notification.extras.getString(EXTRA_INSTANCE);
        if (instance == null) instance = "unknown";
        logEvent(TYPE_PERSISTENT, STAGE_SEND_REQUEST, STATUS_PENDING, attemptId, instance, scene);
        context.getSystemService(NotificationManager.class).notify(PERSISTENT_ID, notification);
        if (wasForeground) persistentShown = true;
        logEvent(TYPE_PERSISTENT, STAGE_SEND_RESULT, STATUS_SUCCESS, attemptId, instance, scene);
      }
    }
  }

  public static String localizedLabel(String language, String tool) {
    // English is the default and stays in use for any language code not listed.
    List<String> labels = CollectionsKt.listOf(new String[]{"Screenshots", "Clean", "Duplicates", "Installers", "Battery", "Free"});
    switch (language) {
      case "zh-CN": labels = CollectionsKt.listOf(new String[]{"截图", "清理", "重复照片", "安装包", "电池", "可用"}); break;
      case "ja": labels = CollectionsKt.listOf(new String[]{"スクショ", "整理", "重複写真", "APK", "電池", "空き"}); break;
      case "ko": labels = CollectionsKt.listOf(new String[]{"스크린샷", "정리", "중복 사진", "설치 파일", "배터리", "여유"}); break;
      case "es": labels = CollectionsKt.listOf(new String[]{"Capturas", "Limpiar", "Duplicadas", "Instaladores", "Batería", "Libre"}); break;
      case "pt-BR": labels = CollectionsKt.listOf(new String[]{"Capturas", "Limpar", "Duplicadas", "Instaladores", "Bateria", "Livre"}); break;
      case "hi": labels = CollectionsKt.listOf(new String[]{"\u0938\u094d\u0915\u094d\u0930\u0940\u0928\u0936\u0949\u091f", "\u0938\u092b\u093c\u093e\u0908", "\u0921\u0941\u092a\u094d\u0932\u093f\u0915\u0947\u091f", "\u0907\u0902\u0938\u094d\u091f\u0949\u0932\u0930", "\u092c\u0948\u091f\u0930\u0940", "\u0916\u093e\u0932\u0940"}); break;
      case "id": labels = CollectionsKt.listOf(new String[]{"Tangkapan", "Bersihkan", "Duplikat", "Pemasang", "Baterai", "Tersedia"}); break;
      case "ru": labels = CollectionsKt.listOf(new String[]{"Скриншоты", "Очистка", "Дубликаты", "APK", "Батарея", "Свободно"}); break;
      case "tr": labels = CollectionsKt.listOf(new String[]{"Ekran", "Temizle", "Yinelenen", "Yükleyici", "Pil", "Boş"}); break;
      default: break;
    }
    // Unknown tools return the last label, so callers pass "free" to get the free-space word.
    switch (tool) {
      case "screenshots": return labels.get(0);
      case "junk": return labels.get(1);
      case "duplicatePhotos": return labels.get(2);
      case "apks": return labels.get(3);
      case "batteryTool": return labels.get(4);
      default: return labels.get(5);
    }
  }

  // --- Logs -------------------------------------------------------------------------------
  public static void logEvent(String type, String stage, String status, String attemptId, String instanceId, String scene) {
    // Android's JSONObject.put with a null value removes the key, so null fields are left out of
    // the line.
    try {
      Log.i(LOG_TAG, new JSONObject().put("event", type).put("stage", stage)
          .put("status", status).put("attempt_id", attemptId)
          .put("notification_instance_id", instanceId).put("scene", scene).toString());
    } catch (Throwable th) { throw rethrow(th); }
  }
  // Bits 8, 16 and 32 of the mask drop attemptId, instanceId and scene.
  public static void logEventOptional(String type, String stage, String status, String attemptId,
      String instanceId, String scene, int mask) {
    // Example: mask 56 (8 + 16 + 32) drops all three ids, and mask 16 drops only the instance id.
    logEvent(type, stage, status, (mask & 8) != 0 ? null : attemptId,
        (mask & 0x10) != 0 ? null : instanceId, (mask & 0x20) != 0 ? null : scene);
  }
  /**
   * The cast to T is erased at runtime, so any Throwable is thrown unchanged without a throws
   * clause; the method never returns normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
