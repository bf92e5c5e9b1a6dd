/*
 * Routes Android broadcasts to one of three handlers chosen by type at construction. Type 0
 * watches battery, USB, unlock and screen-on broadcasts for a ToomNotificationService, showing
 * notifications when the battery crosses configured thresholds and posting state strings for the
 * rest. Type 1 posts package added or removed states for packages other than this app. Any other
 * type forwards charging, battery-level or storage broadcasts to a BroadcastStateTracker, whose
 * trackerType picks the action set. The target must match the type or the cast in onReceive fails.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mitetia.demo.notifications.ToomNotificationService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ConfigReceiver extends BroadcastReceiver {
    // 0: system events for the notification service, 1: package changes, otherwise: a state tracker
    public final int type;
    /**
     * A ToomNotificationService for types 0 and 1, a BroadcastStateTracker otherwise; a mismatch
     * throws ClassCastException on receive.
     */
    public final Object target;

    public ConfigReceiver(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object target = this.target;

        String action;
        boolean connected;
        Integer oldLevel;
        Boolean wasConnected;
        ToomNotificationService service;
        int newLevel;

        switch (this.type) {
            case 0:
                service = (ToomNotificationService) target;
                // These getClass calls serve only as null checks, throwing NullPointerException on
                // a null context or intent.
                context.getClass();

                intent.getClass();
                action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "android.intent.action.BATTERY_CHANGED":
                            newLevel = intent.getIntExtra("level", -1);
                            int maxLevel = intent.getIntExtra("scale", -1);
                            // Missing extras default to -1, so the update is skipped when level is
                            // negative or scale is not positive, which also avoids dividing by
                            // zero.
                            if (newLevel >= 0 && maxLevel > 0) {
                                // Integer percentage; e.g. level 45 of scale 50 gives 90.
                                newLevel = RangesKt.coerceAtMost(newLevel * 100 / maxLevel, 100);
                                // The previous level is read before being overwritten so crossings
                                // can be detected; it is null before the first battery broadcast,
                                // so that broadcast fires nothing.
                                oldLevel = service.batteryLevel;
                                service.batteryLevel = newLevel;
                                MonitorConfig config = service.config;
                                // If config was never set, this branch ends by throwing, so
                                // nothing below runs on a null config.
                                if (config == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("config");
                                    throw null;
                                }

                                ArrayList thresholds = config.batteryThresholds;
                                // Matches are collected first and notified in a second pass.
                                ArrayList triggeredThresholds = new ArrayList();

                                for (BatteryRule rule : (Iterable<? extends BatteryRule>) thresholds) {
                                    String op = rule.direction;
                                    int threshold = rule.percent;

                                    if (oldLevel != null && newLevel >= 0 && newLevel < 101) {
                                        if (op.equals("below")) {
                                            // Fires only on a downward crossing: with threshold
                                            // 20, going 20 to 19 fires but 19 to 18 does not, so a
                                            // level staying below notifies once.
                                            if (oldLevel >= threshold && newLevel < threshold) {
                                                triggeredThresholds.add(rule);
                                            }
                                        } else if (op.equals("above") && oldLevel <= threshold && newLevel > threshold) {
                                            triggeredThresholds.add(rule);
                                        }
                                    }
                                }

                                for (BatteryRule triggeredThreshold : (Iterable<? extends BatteryRule>) triggeredThresholds) {
                                    // Each crossed threshold sends its own type and template, so
                                    // one broadcast can raise several notifications.
                                    CleanupNotifications.trySendNotificationWithDefaults(service, triggeredThreshold.id, triggeredThreshold.template, 8);
                                }
                                break;
                            }
                            break;
                        case "android.hardware.usb.action.USB_STATE":
                            connected = intent.getBooleanExtra("connected", false);
                            wasConnected = service.usbConnected;
                            // Nothing is posted on the first USB broadcast, while usbConnected is
                            // null, or when the value repeats; only a change posts.
                            if (wasConnected != null && !wasConnected.equals(connected)) {
                                service.postState(connected ? "usb_connected" : "usb_disconnected");
                            }

                            // Saved after the comparison so the next broadcast compares against
                            // this one.
                            service.usbConnected = connected;
                            break;
                        case "android.intent.action.USER_PRESENT":
                            service.postState("unlock");
                            break;
                        case "android.intent.action.SCREEN_ON":
                            service.postState("screen_on");
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                context.getClass();
                intent.getClass();
                service = (ToomNotificationService) target;
                // This app's own package name, used below to ignore broadcasts about itself.
                String ownPackage = service.getPackageName();
                ownPackage.getClass();

                Uri uri = intent.getData();
                // Package broadcasts carry the package name as the data URI's scheme-specific
                // part.
                String pkg = uri != null ? uri.getSchemeSpecificPart() : null;
                // Broadcasts marked as replacing are skipped, so an app update is not reported as
                // a removal plus an addition.
                if (!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    if (pkg != null && !StringsKt.isBlank(pkg) && !pkg.equals(ownPackage)) {
                        String packageAction = intent.getAction();
                        if (packageAction != null) {
                            switch (packageAction) {
                                case "android.intent.action.PACKAGE_REMOVED":
                                    service.postState("package_removed");
                                    break;
                                case "android.intent.action.PACKAGE_ADDED":
                                    service.postState("package_added");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            default:
                context.getClass();
                intent.getClass();
                BroadcastStateTracker tracker = (BroadcastStateTracker) target;
                // trackerType 0 handles charging, 1 battery level, anything else storage; each
                // logs the action under its own tag before mapping it.
                switch (tracker.trackerType) {
                    case 0:
                        action = intent.getAction();
                        // A null action is dropped without logging.
                        if (action == null) {
                            break;
                        }
                        AppLogger.getInstance().debug(ChargingStateTracker.TAG, "Received ".concat(action));
                        switch (action) {
                            // Disconnection and discharging both map to false, connection and
                            // charging to true; other actions leave the state unchanged.
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.os.action.DISCHARGING":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.os.action.CHARGING":
                                tracker.setState(Boolean.TRUE);
                                break;
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(Boolean.TRUE);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (intent.getAction() == null) {
                            break;
                        }
                        AppLogger.getInstance().debug(BatteryLevelTracker.TAG, "Received " + intent.getAction());
                        // The action is read again after logging, so it is null-checked a second
                        // time.
                        action = intent.getAction();
                        if (action != null) {
                            switch (action) {
                                // BATTERY_OKAY maps to true and BATTERY_LOW to false.
                                case "android.intent.action.BATTERY_OKAY":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                case "android.intent.action.BATTERY_LOW":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        if (intent.getAction() == null) {
                            break;
                        }
                        AppLogger.getInstance().debug(StorageStateTracker.TAG, "Received " + intent.getAction());
                        action = intent.getAction();
                        if (action != null) {
                            switch (action) {
                                // Low storage maps to false and storage OK to true; other actions
                                // are ignored.
                                case "android.intent.action.DEVICE_STORAGE_LOW":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                case "android.intent.action.DEVICE_STORAGE_OK":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
                break;
        }

    }
}
