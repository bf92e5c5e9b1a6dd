/*
 * Network widget: the one-day Wi-Fi and mobile totals stored by the dataUsage call.
 */
package com.mitetia.demo;

import unnamed.WidgetUpdater;

public final class TrafficWidgetProvider extends WidgetUpdater {
}
