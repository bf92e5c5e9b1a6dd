/*
 * Notification widget: the number of collected notifications and the icons of their apps.
 */
package com.mitetia.demo;

import unnamed.WidgetUpdater;

public final class NotificationWidgetProvider extends WidgetUpdater {
}
