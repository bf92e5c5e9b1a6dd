/*
 * Bridges calls arriving on a method channel to the Android side, and also serves as a database
 * open-helper factory and a key-event reply handler. Each role casts the single host object to a
 * different type: a Context for createOpenHelper, the main activity for onMethodCall, and another
 * MethodChannelHandler wrapping a key-event responder for onKeyEventHandled. An instance therefore
 * works only through the interface that matches what it was built with. A method call is either
 * answered at once through its result callback or handed, with that callback, to a job that
 * answers later; failures raised while dispatching become a DEVICE_ERROR reply.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.mitetia.demo.MainActivity;
import com.mitetia.demo.TurboNotificationService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class MethodChannelHandler implements ReplyHandler, CallHandler, SupportSQLiteOpenHelper.Factory {
   /**
    * Held untyped because each callback casts it differently; a mismatched host throws
    * ClassCastException at the first call.
    */
   public final Object host;

   public MethodChannelHandler(Object host) {
      this.host = host;
   }

   @Override
   public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
      Context context = (Context) this.host;
      String name = config.name;
      SupportSQLiteOpenHelper.Callback callback = config.callback;
      // Null and empty names are both rejected; in that case only a message is logged and null is
      // returned instead of a helper.
      if (name != null && name.length() != 0) {
         return new FrameworkSQLiteOpenHelper(context, name, callback, true, true);
      }
      Logger.warn("Must set a non-null database name to a configuration that uses the no backup directory.");
      return null;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // The cast runs before the try, so a host that is not the activity throws instead of
      // producing an error reply.
      MainActivity activity = (MainActivity) this.host;
      try {
         String method = call.method;
         // The switch picks a case by the name's hash, and each case re-checks the full string, so
         // a different name with the same hash breaks out to notImplemented.
         int hashCode = method.hashCode();
         String empty = "";
         // Default for a missing widget kind or permission argument, shared by pinWidget and
         // requestFeaturePermission.
         String defaultKind = "storage";
         switch (hashCode) {
            case -1771850882:
               if (!method.equals("usageStats")) {
                  break;
               }
               // Long-running work goes through runOnScanThread, which receives the result
               // callback and replies later; this branch returns without answering.
               activity.runOnScanThread(result, new PrefsSupplier(activity, 6));
               return;
            case -1757580079: {
               if (!method.equals("getPreference")) {
                  break;
               }
               SharedPreferences preferences = activity.getPrefs();
               String key = (String) call.argument("key");
               // A key that was never stored replies with null, because null is the lookup
               // default.
               result.success(preferences.getString(key != null ? key : empty, null));
               return;
            }
            case -1642513031:
               if (!method.equals("speedTest")) {
                  break;
               }
               // Speed tests run on the IO executor instead of the scan thread; cancelSpeedTest
               // below signals them through the shared flag.
               activity.ioExecutor.execute(new DelayedPermissionCheck(2, activity, result));
               return;
            case -1454023650:
               if (!method.equals("homeTraffic")) {
                  break;
               }
               activity.runOnScanThread(result, new PrefsSupplier(activity, 1));
               return;
            case -1381705697:
               if (!method.equals("cancelSpeedTest")) {
                  break;
               }
               activity.speedTestCancel.set(true);
               // The reply comes right after the flag is set and does not wait for a running test
               // to stop.
               result.success(null);
               return;
            case -1366618791:
               if (!method.equals("requestPostNotifications")) {
                  break;
               }
               activity.requestNotificationPermission(result);
               return;
            case -1335458389:
               if (!method.equals("delete")) {
                  break;
               }
               activity.runOnScanThread(result, new BackgroundJob(activity, call, 2));
               return;
            case -1299473741: {
               if (!method.equals("reachConfigure")) {
                  break;
               }
               Boolean enabled = (Boolean) call.argument("enabled");
               // Both flags default to true when missing, so a call with no arguments passes true,
               // true.
               boolean enabledValue = enabled != null ? enabled.booleanValue() : true;
               Boolean ordinary = (Boolean) call.argument("ordinary");
               result.success(CleanupNotifications.setNotificationsEnabled(activity, enabledValue,
                     ordinary != null ? ordinary.booleanValue() : true));
               return;
            }
            case -1135235572: {
               if (!method.equals("reachBusy")) {
                  break;
               }
               Boolean busy = (Boolean) call.argument("busy");
               // A missing flag clears the busy state instead of keeping the previous value.
               CleanupNotifications.busy = busy != null ? busy.booleanValue() : false;
               result.success(null);
               return;
            }
            case -1134746992: {
               if (!method.equals("reachScan")) {
                  break;
               }
               Map scanResult = (Map) call.argument("result");
               // A null result becomes an empty map and a null target becomes junk, so
               // recordScanResult never receives null.
               Map results = scanResult == null ? MapsKt.emptyMap() : scanResult;
               String target = (String) call.argument("target");
               CleanupNotifications.recordScanResult(activity, results, target == null ? "junk" : target);
               result.success(null);
               return;
            }
            case -983448867: {
               if (!method.equals("setPreference")) {
                  break;
               }
               SharedPreferences.Editor editor = activity.getPrefs().edit();
               String key = (String) call.argument("key");
               // apply updates the in-memory preferences at once and writes to disk in the
               // background, so a following getPreference already sees the value.
               editor.putString(key != null ? key : empty, (String) call.argument("value")).apply();
               // The key is read again and compared null-safely; only a change to language
               // refreshes localisation, widgets and notifications.
               if (Intrinsics.areEqual(call.argument("key"), "language")) {
                  Localization.applyLanguage(activity);
                  CleanupUtils.refreshAllWidgets(activity);
                  Prefs.prefs.requestRefresh(activity, "language", true);
               }
               result.success(null);
               return;
            }
            case -831923046: {
               if (!method.equals("reachClear")) {
                  break;
               }
               CleanupNotifications.clearTaskState(activity);
               result.success(null);
               return;
            }
            case -828001223: {
               if (!method.equals("pinWidget")) {
                  break;
               }
               String kind = (String) call.argument("kind");
               result.success(CleanupUtils.requestPinWidget(activity, kind != null ? kind : defaultKind));
               return;
            }
            case -625596190: {
               if (!method.equals("uninstall")) {
                  break;
               }
               String packageName = (String) call.argument("package");
               // Both checks throw inside the try, so the caller gets DEVICE_ERROR carrying the
               // exception's message rather than a crash.
               if (packageName == null) {
                  throw new IllegalStateException("Missing package");
               }
               if (packageName.equals(activity.getPackageName())) {
                  throw new IllegalArgumentException("Cannot uninstall this demo");
               }
               // This only opens the system uninstall prompt, so success means the prompt was
               // launched, not that the package is gone. Example: package com.example.app gives
               // the URI package:com.example.app.
               activity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:".concat(packageName))));
               result.success(null);
               return;
            }
            case -372647913:
               if (!method.equals("dataUsage")) {
                  break;
               }
               activity.runOnScanThread(result, new BackgroundJob(call, activity, 0));
               return;
            case 3000946:
               if (!method.equals("apps")) {
                  break;
               }
               activity.runOnScanThread(result, new PrefsSupplier(activity, 3));
               return;
            case 3524221:
               if (!method.equals("scan")) {
                  break;
               }
               activity.runOnScanThread(result, new BackgroundJob(activity, call, 1));
               return;
            case 17991229:
               if (!method.equals("cacheStats")) {
                  break;
               }
               activity.runOnScanThread(result, new PrefsSupplier(activity, 2));
               return;
            case 201952641:
               if (!method.equals("processApps")) {
                  break;
               }
               activity.runOnScanThread(result, new PrefsSupplier(activity, 4));
               return;
            case 284874180:
               if (!method.equals("snapshot")) {
                  break;
               }
               result.success(activity.getDeviceInfo());
               return;
            case 347240634: {
               if (!method.equals("openAppSettings")) {
                  break;
               }
               String packageName;
               // Without a package argument, the activity's own details page opens.
               activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                     Uri.parse("package:"
                     + ((packageName = (String) call.argument("package")) == null ? activity.getPackageName() : packageName))));
               result.success(null);
               return;
            }
            case 445543237: {
               if (!method.equals("reachStatus")) {
                  break;
               }
               result.success(CleanupNotifications.getStatusMap(activity));
               return;
            }
            case 476295833:
               if (!method.equals("requestNotifications")) {
                  break;
               }
               activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
               result.success(null);
               return;
            case 554547436:
               if (!method.equals("requestStorage")) {
                  break;
               }
               activity.requestStorageAccess();
               result.success(null);
               return;
            case 569141492:
               if (!method.equals("requestStorageGuided")) {
                  break;
               }
               // Takes the same path as requestFeaturePermission with the storage argument; the
               // activity answers the result.
               activity.requestPermission("storage", result);
               return;
            case 569982991: {
               if (!method.equals("setNotificationConfig")) {
                  break;
               }
               String packageName = (String) call.argument("package");
               Boolean enabled = (Boolean) call.argument("enabled");
               boolean enabledValue = enabled != null ? enabled.booleanValue() : true;
               // A null package writes the shared switch Alert_Common_Config; otherwise a
               // per-package key such as notify_com.example.app is written. In both cases enabled
               // defaults to true.
               activity.getPrefs().edit()
                     .putBoolean(packageName == null ? "Alert_Common_Config" : "notify_".concat(packageName), enabledValue)
                     .apply();
               result.success(null);
               return;
            }
            case 928688801:
               if (!method.equals("permissionStatus")) {
                  break;
               }
               result.success(activity.getPermissionStatus());
               return;
            case 1144272822:
               if (!method.equals("consumeWidgetAction")) {
                  break;
               }
               result.success(activity.pendingActions.poll());
               return;
            case 1272354024: {
               if (!method.equals("notifications")) {
                  break;
               }
               // Reads the service's static map directly, so the reply reflects whatever entries
               // it holds at this moment.
               Collection notifications = TurboNotificationService.pendingNotifications.values();
               result.success(CollectionsKt.sortedWith(notifications, new AppComparator(7)));
               return;
            }
            case 1293999186:
               if (!method.equals("requestUsage")) {
                  break;
               }
               activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
               result.success(null);
               return;
            case 1349649022: {
               if (!method.equals("dismissNotifications")) {
                  break;
               }
               List keys = (List) call.argument("keys");
               // A missing key list becomes empty, so the background job always receives a list.
               List keyList = keys == null ? EmptyList.INSTANCE : keys;
               activity.runOnScanThread(result, new BackgroundJob(keyList, activity, 4));
               return;
            }
            case 1843485230:
               if (!method.equals("network")) {
                  break;
               }
               result.success(MainActivity.getNetworkTraffic());
               return;
            case 1887583894: {
               if (!method.equals("requestFeaturePermission")) {
                  break;
               }
               String permission = (String) call.argument("permission");
               activity.requestPermission(permission != null ? permission : defaultKind, result);
               return;
            }
            case 1966952019:
               if (!method.equals("processCache")) {
                  break;
               }
               activity.runOnScanThread(result, new BackgroundJob(activity, call, 3));
               return;
            case 2003917837:
               if (!method.equals("notificationConfig")) {
                  break;
               }
               activity.runOnScanThread(result, new PrefsSupplier(activity, 5));
               return;
            default:
               break;
         }
         // Reached for an unknown name, or for a hash match whose equals check failed.
         result.notImplemented();
         return;
      } catch (Exception e) {
         // Only exceptions thrown during dispatch land here; jobs already handed to another thread
         // fail outside this try. The message may be null.
         result.error("DEVICE_ERROR", e.getMessage(), null);
         return;
      }
   }

   @Override
   public void onKeyEventHandled(Object message) {
      // Here the host is another MethodChannelHandler, whose own host is the key-event responder.
      MethodChannelHandler inner = (MethodChannelHandler) this.host;
      // Starts as not handled, so a null message or unreadable JSON still releases the responder
      // with false.
      boolean handled = false;
      if (message != null) {
         try {
            handled = ((JSONObject) message).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }
      ((KeyEventResponder) inner.host).onHandled(handled);
   }
}
