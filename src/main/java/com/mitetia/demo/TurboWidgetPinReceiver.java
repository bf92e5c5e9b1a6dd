/*
 * Called back when the launcher has pinned a widget requested by pinWidget: stores the requested
 * kind for the new widget id in turbo_widgets and renders it.
 */
package com.mitetia.demo;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CleanupUtils;

public final class TurboWidgetPinReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      String kind = intent.getStringExtra("kind");
      if (id == AppWidgetManager.INVALID_APPWIDGET_ID || kind == null) {
         return;
      }
      context.getSharedPreferences("turbo_widgets", Context.MODE_PRIVATE).edit().putString("kind_" + id, kind).apply();
      CleanupUtils.updateWidget(context, id);
   }
}
