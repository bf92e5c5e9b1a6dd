/*
 * Notification listener that collects other apps' notifications for the notifications and
 * dismissNotifications calls and the notification widget. A notification is kept only while the
 * common switch (Alert_Common_Config) and its app's switch (notify_<package>) are on; a removed
 * notification is dropped.
 */
package com.mitetia.demo;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Entry;
import unnamed.MapBuilder;

public final class TurboNotificationService extends NotificationListenerService {
   /** Notification key to a map of key, package, name, title, text and time. */
   public static final ConcurrentHashMap<String, Map<String, Object>> pendingNotifications = new ConcurrentHashMap<>();

   @Override
   public void onNotificationPosted(StatusBarNotification notification) {
      String packageName = notification.getPackageName();
      SharedPreferences prefs = this.getSharedPreferences("turbo_secure_preferences", Context.MODE_PRIVATE);
      if (packageName.equals(this.getPackageName()) || !prefs.getBoolean("Alert_Common_Config", true)
            || !prefs.getBoolean("notify_" + packageName, true)) {
         return;
      }
      String name;
      try {
         PackageManager packageManager = this.getPackageManager();
         name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
      } catch (PackageManager.NameNotFoundException e) {
         name = packageName;
      }
      CharSequence title = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
      CharSequence text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
      pendingNotifications.put(notification.getKey(), MapBuilder.of(new Entry("key", notification.getKey()),
            new Entry("package", packageName), new Entry("name", name),
            new Entry("title", title == null ? "" : title.toString()), new Entry("text", text == null ? "" : text.toString()),
            new Entry("time", notification.getPostTime())));
   }

   @Override
   public void onNotificationRemoved(StatusBarNotification notification) {
      pendingNotifications.remove(notification.getKey());
   }
}
