/*
 * Restores notifications after the device boots or the app package is replaced. This happens only
 * when CleanupNotifications.isEnabled is true: Prefs is then prepared and a refresh is requested,
 * using the broadcast action as the reason.
 */
package com.mitetia.demo.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CleanupNotifications;
import unnamed.Prefs;

import kotlin.collections.CollectionsKt;

public final class ToomNotificationLifecycleReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        if (CollectionsKt.contains(CollectionsKt.listOf(new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED"}), intent.getAction())) {
            if (CleanupNotifications.isEnabled(context)) {
                Prefs prefs = Prefs.prefs;
                Prefs.prepare(context);
                String action = intent.getAction();
                // A null action is passed as the reason "restore" instead.
                prefs.requestRefresh(context, action == null ? "restore" : action, false);
            }
        }
    }
}
