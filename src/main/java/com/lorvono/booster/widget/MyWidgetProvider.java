/*
 * A widget provider that builds the widget's views and wires the button to the boost broadcast
 * that MyWidgetIntentReceiver handles. Each update it pushes carries a fresh RAM percentage.
 */
package com.lorvono.booster.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.util.AppUtils;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * appWidgetIds is not consulted. pushWidgetUpdate addresses the provider's ComponentName, so
     * one RemoteViews goes to every placed instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_demo);
        remoteViews.setOnClickPendingIntent(R.id.widget_button, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, remoteViews);
    }

    /**
     * Request code 0 with the same action returns the same PendingIntent each call.
     * FLAG_UPDATE_CURRENT refreshes it in place. The intent goes only to this app, and
     * FLAG_IMMUTABLE keeps the widget host from filling it in.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.example.booster.action.CHANGE_PICTURE");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Used by both onUpdate and the receiver. It always overwrites widget_percentRAM with a fresh
     * AppUtils.percentMemoryRAMNumber value, replacing any percentage the caller set beforehand,
     * and updateAppWidget with a ComponentName replaces the views of every instance of this
     * provider.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.widget_percentRAM, String.valueOf(AppUtils.percentMemoryRAMNumber(context)) + "%");
        ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
