/*
 * Runs as a WorkManager job that asks Prefs for a notification refresh with the reason
 * "maintenance". When CleanupNotifications.isEnabled returns false it skips the refresh. Both
 * paths return the same kind of Success.
 */
package com.mitetia.demo.notifications;

import android.content.Context;

import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.CleanupNotifications;
import unnamed.Prefs;

public final class ToomNotificationMaintenance extends Worker {
    public ToomNotificationMaintenance(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override // androidx.work.Worker
    public final Success doWork() {
        Context context = getApplicationContext();
        // Fails with an exception at once if getApplicationContext returned null.
        context.getClass();
        if (!CleanupNotifications.isEnabled(context)) {
            return new Success();
        }
        Prefs.prefs.requestRefresh(context, "maintenance", false);
        return new Success();
    }
}
