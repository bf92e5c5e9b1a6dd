/*
 * Runs as a foreground service that keeps the persistent cleanup notification alive and watches
 * device events that can lead to notifications. onStartCommand enters the foreground, loads the
 * MonitorConfig, sets CleanupNotifications.running and calls startMonitoring once. startMonitoring
 * registers the screen/battery/USB and package receivers, a Wi-Fi network callback and a
 * media-store observer, then schedules three ScheduledTask runnables on the main-looper handler.
 * Each registration flag records what succeeded, so onDestroy undoes only those before it clears
 * running. config must be loaded before startMonitoring reads its interval.
 */
package com.mitetia.demo.notifications;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.LinkedHashSet;

import unnamed.CleanupNotifications;
import unnamed.CleanupUtils;
import unnamed.ConfigReceiver;
import unnamed.ForegroundCompat;
import unnamed.MediaObserver;
import unnamed.MonitorConfig;
import unnamed.NetworkCallback;
import unnamed.Prefs;
import unnamed.ReceiverCompat;
import unnamed.ScheduledTask;
import unnamed.ResultFailure;
import unnamed.Results;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ToomNotificationService extends Service {
    public static final int defaultFlags;
    /**
     * Set when monitoring starts, so that later onStartCommand calls do not register the receivers
     * and tasks a second time.
     */
    public boolean monitoring;
    /**
     * Each *Registered flag is set only after its registration call has returned; onDestroy
     * unregisters an item only when its flag is true.
     */
    public boolean screenReceiverRegistered;
    public boolean packageReceiverRegistered;
    public boolean networkCallbackRegistered;
    public boolean mediaObserverRegistered;
    public Integer batteryLevel;
    public Boolean usbConnected;
    /**
     * Null until startMonitoring reads the first Wi-Fi state. updateWifiState treats null as
     * having no earlier state and so reports nothing.
     */
    public Boolean wifiConnected;
    /**
     * Assigned in onStartCommand before startMonitoring runs; startMonitoring calls
     * Intrinsics.throwUninitializedPropertyAccessException and throws if it is still null.
     */
    public MonitorConfig config;
    /**
     * The handler runs on the main looper and carries every ScheduledTask and the MediaObserver;
     * onDestroy clears all of its pending callbacks.
     */
    public final Handler handler;
    public final MediaObserver mediaObserver;
    /**
     * Holds the Wi-Fi networks currently known; a non-empty set means Wi-Fi counts as connected.
     */
    public final LinkedHashSet activeNetworks;
    public final ScheduledTask scanTask;
    public final ScheduledTask pollTask;
    public final ScheduledTask refreshTask;
    public final ConfigReceiver screenReceiver;
    public final ConfigReceiver packageReceiver;
    public final NetworkCallback networkCallback;

    static {
        defaultFlags = 0;
    }

    public ToomNotificationService() {
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        this.mediaObserver = new MediaObserver(this, handler, 1);
        this.activeNetworks = new LinkedHashSet();
        // The int passed to each ScheduledTask, ConfigReceiver and NetworkCallback tells apart the
        // instances that share one class.
        this.scanTask = new ScheduledTask(this, 2);
        this.pollTask = new ScheduledTask(this, 1);
        this.refreshTask = new ScheduledTask(this, 0);
        this.screenReceiver = new ConfigReceiver(0, this);
        this.packageReceiver = new ConfigReceiver(1, this);
        this.networkCallback = new NetworkCallback(2, this);
    }

    // Reports a change of Wi-Fi connectivity once a previous state is known.
    public static final void updateWifiState(ToomNotificationService service) {
        // Example: wifiConnected was TRUE and the set is now empty, so connected is false, the two
        // differ and "wifi_disconnected" is posted. When the stored state was null, the call only
        // records the new state.
        boolean empty = service.activeNetworks.isEmpty();
        boolean connected = !empty;
        Boolean wifiConnected = service.wifiConnected;
        if (wifiConnected != null && !wifiConnected.equals(connected)) {
            service.postState(!empty ? "wifi_connected" : "wifi_disconnected");
        }
        service.wifiConnected = connected;
    }

    public final void startMonitoring() {
        this.monitoring = true;
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.USER_PRESENT");
        screenFilter.addAction("android.intent.action.BATTERY_CHANGED");
        screenFilter.addAction("android.hardware.usb.action.USB_STATE");
        // On API 33 and up, receivers are registered through ReceiverCompat; older versions use
        // the plain registerReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(this, this.screenReceiver, screenFilter);
        } else {
            registerReceiver(this.screenReceiver, screenFilter);
        }
        this.screenReceiverRegistered = true;
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match PACKAGE_ADDED or PACKAGE_REMOVED.
        packageFilter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.registerReceiver(this, this.packageReceiver, packageFilter);
        } else {
            registerReceiver(this.packageReceiver, packageFilter);
        }
        this.packageReceiverRegistered = true;
        // Any exception here is logged as "wifi_monitor unavailable", and Wi-Fi tracking is
        // skipped while the rest of the monitoring still starts.
        try {
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // Only Wi-Fi networks seed the set.
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    this.activeNetworks.add(network);
                }
            }
            // The state is seeded before the callback is registered, so the first callback update
            // compares against a real value and not null.
            this.wifiConnected = !this.activeNetworks.isEmpty();
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            connectivityManager.registerNetworkCallback(request, this.networkCallback);
            this.networkCallbackRegistered = true;
        } catch (Exception unused) {
            CleanupNotifications.logEventOptional("notification_lifecycle", "wifi_monitor", "unavailable", null, null, null, 56);
        }
        MonitorConfig config = this.config;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            throw null;
        }
        // Example: an intervalSeconds of 30 schedules the first scan after 30000 ms. The long
        // literal makes the multiplication run in long, so it cannot overflow int.
        this.handler.postDelayed(this.scanTask, config.intervalSeconds * 1000L);
        Object failure;
        try {
            // The observer watches the external files URI together with all of its descendants.
            // Any Throwable is caught and wrapped in ResultFailure instead of being thrown.
            getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, this.mediaObserver);
            this.mediaObserverRegistered = true;
            failure = Unit.INSTANCE;
        } catch (Throwable th) {
            failure = new ResultFailure(th);
        }
        // A non-null Results.exceptionOf result for the wrapped outcome is logged as "media_observer
        // unavailable"; startup then continues.
        if (Results.exceptionOf(failure) != null) {
            CleanupNotifications.logEventOptional("notification_lifecycle", "media_observer", "unavailable", null, null, null, 56);
        }
        // pollTask first runs after 1 second, and refreshTask after 300000 ms, which is five
        // minutes.
        this.handler.postDelayed(this.pollTask, 1000L);
        this.handler.postDelayed(this.refreshTask, 300000L);
    }

    public final boolean postState(String state) {
        // Hands the event name to trySendNotificationWithDefaults and returns its boolean result
        // unchanged.
        return CleanupNotifications.trySendNotificationWithDefaults(this, state, null, 12);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind to the service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public final void onDestroy() {
        // Clearing every pending callback first keeps scheduled tasks from running against a
        // service that is being torn down.
        this.handler.removeCallbacksAndMessages(null);
        // Every unregister step swallows any Throwable, so one failure cannot stop the cleanup
        // that follows.
        if (this.mediaObserverRegistered) {
            try {
                getContentResolver().unregisterContentObserver(this.mediaObserver);
            } catch (Throwable unused) {
            }
        }
        if (this.screenReceiverRegistered) {
            try {
                unregisterReceiver(this.screenReceiver);
            } catch (Throwable unused) {
            }
        }
        if (this.packageReceiverRegistered) {
            try {
                unregisterReceiver(this.packageReceiver);
            } catch (Throwable unused) {
            }
        }
        if (this.networkCallbackRegistered) {
            try {
                getSystemService(ConnectivityManager.class).unregisterNetworkCallback(this.networkCallback);
            } catch (Throwable unused) {
            }
        }
        // Once this is cleared, ToomNotificationActionReceiver no longer shows the persistent
        // notification again after a dismissal.
        CleanupNotifications.running = false;
        // STOP_FOREGROUND_REMOVE also removes the foreground notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        CleanupNotifications.logEventOptional("notification_lifecycle", "destroyed", "stopped", null, null, null, 56);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Resets lastSyncTime while holding the Prefs lock, so other code that synchronizes on
        // Prefs.prefs sees the value cleared.
        synchronized (Prefs.prefs) {
            Prefs.lastSyncTime = 0L;
        }
        try {
            CleanupNotifications.ensureChannels(this);
            Notification foregroundNotification = CleanupNotifications.buildForegroundNotification(this);
            // On API 34 and up, the foreground start goes through ForegroundCompat; older versions
            // use notification id 5200 directly.
            if (Build.VERSION.SDK_INT >= 34) {
                ForegroundCompat.startForeground(this, foregroundNotification);
            } else {
                startForeground(5200, foregroundNotification);
            }
        } catch (Exception exc) {
            CleanupNotifications.logEventOptional("notification_lifecycle", "foreground_rejected", exc.getClass().getSimpleName(), null, null, null, 56);
            // If the foreground start is refused, the service stops for this start id and returns
            // START_NOT_STICKY, so the system does not restart it.
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        try {
            // When the tools notification is not allowed, the service leaves the foreground and
            // stops itself with START_NOT_STICKY.
            if (CleanupNotifications.isToolsNotificationAllowed(this)) {
                this.config = CleanupUtils.loadNotificationConfig(this);
                CleanupNotifications.running = true;
                CleanupNotifications.showPersistentNotification(this);
                CleanupNotifications.maybeClearStartup(this);
                if (!this.monitoring) {
                    startMonitoring();
                }
                CleanupNotifications.logEventOptional("notification_lifecycle", "running", "success", null, null, null, 56);
            } else {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
        } catch (Exception exc) {
            CleanupNotifications.logEventOptional("notification_lifecycle", "start_failed", exc.getClass().getSimpleName(), null, null, null, 56);
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelfResult(startId);
        }
        // Returns START_STICKY, and it does so even after a start failure caught above has
        // already called stopSelfResult.
        return START_STICKY;
    }
}
