/*
 * Handles taps and dismissals on the app's notifications, choosing the branch by comparing the
 * intent action through Intrinsics.areEqual. STOP calls CleanupNotifications.stopNotifications. TOOLS_DISMISS
 * logs the dismissal, then either shows the persistent notification again or asks Prefs for a
 * refresh. DISMISS logs an interaction carrying the "toom_notification_instance" and "scene"
 * extras. Any other action does nothing.
 */
package com.mitetia.demo.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CleanupNotifications;
import unnamed.Prefs;

import kotlin.jvm.internal.Intrinsics;

public final class ToomNotificationActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // These getClass calls throw at once if context or intent is null, before any branch runs.
        context.getClass();
        intent.getClass();
        if (Intrinsics.areEqual(intent.getAction(), "com.mitetia.demo.notifications.STOP")) {
            CleanupNotifications.stopNotifications(context);
        } else if (Intrinsics.areEqual(intent.getAction(), "com.mitetia.demo.notifications.TOOLS_DISMISS")) {
            CleanupNotifications.logEventOptional("persistent_notification", "dismiss", "observed", null, null, null, 56);
            // While the service has marked itself running, a dismissed persistent notification is
            // shown again right away. Otherwise the dismissal is handed to Prefs with the reason
            // "persistent_dismissed".
            if (CleanupNotifications.running) {
                CleanupNotifications.showPersistentNotification(context);
            } else {
                Prefs.prefs.requestRefresh(context, "persistent_dismissed", false);
            }
        } else if (Intrinsics.areEqual(intent.getAction(), "com.mitetia.demo.notifications.DISMISS")) {
            CleanupNotifications.logEventOptional("notification_interaction", "dismiss", "success", null, intent.getStringExtra("toom_notification_instance"), intent.getStringExtra("scene"), 8);
        }
    }
}
