/*
 * Posts a reminder to clean on a slow repeating alarm: startRemindClean arms an inexact wake-up
 * alarm with request code 991, and every firing reaches onReceive, which posts the notification
 * through NotificationUtils with no further check. Arming enables BootCompletedReceiver, and
 * cancelling sets it to disabled.
 */
package com.lorvono.booster.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorvono.booster.util.NotificationUtils;

import java.util.Date;

public class RemindCleanReceiver extends BroadcastReceiver {
    private String TAG = getClass().getName();

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, new Date().toString());
        showNotification(context);
    }

    public void startRemindClean(Context context) {
        Log.e(TAG, "startRemindClean");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, RemindCleanReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 991, myIntent, 0);
        // The first reminder comes after one day, then every two days.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, 2 * AlarmManager.INTERVAL_DAY, pendingIntent);

        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelRemindClean(Context context) {
        Log.i(TAG, "Stop cancelAutoBoost");
        // The cancel depends on fields set by startRemindClean on this same instance; a new
        // instance skips it and only disables the boot receiver.
        if (alarmManager != null && pendingIntent != null)
            alarmManager.cancel(pendingIntent);
        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void showNotification(Context context) {
        // Unlike RemindBoostReceiver, no condition is checked before notifying.
        NotificationUtils.startNotificationRemindClean(context);
    }
}
