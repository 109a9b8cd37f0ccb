/*
 * Reminds the user to boost when memory use is high: startRemindBoost arms an inexact wake-up
 * alarm that repeats every 195 minutes, and each firing reaches onReceive, which measures used RAM
 * and posts a notification only at 65 percent or more. Arming enables BootCompletedReceiver, and
 * cancelling sets it to disabled.
 */
package com.lorvono.booster.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorvono.booster.BoosterApplication;
import com.lorvono.booster.util.NotificationUtils;

import java.util.Date;

public class RemindBoostReceiver extends BroadcastReceiver {

    private String TAG = getClass().getName();
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private boolean isFirstTime = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, new Date().toString());
        showNotificationIfNeed(context);
    }

    public void startRemindBoost(Context context) {
        Log.e(TAG, "startRemindBoost");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, RemindBoostReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 990, myIntent, 0);
        // 195 * 60 * 1000 = 11,700,000 ms, used both as the delay before the first firing and as
        // the repeat period; request code 990 keeps this alarm apart from the other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 195 * 60 * 1000, 195 * 60 * 1000, pendingIntent);
        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelRemindBoost(Context context) {
        Log.i(TAG, "Stop cancelAutoBoost");
        // The cancel happens only when this same instance ran startRemindBoost, since both fields
        // are set there; on any other instance the alarm stays armed and only the boot receiver is
        // changed.
        if (alarmManager != null && pendingIntent != null)
            alarmManager.cancel(pendingIntent);
        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /*
    * Neu Ram cao hon 65% thi hien thong bao
    * */
    private void showNotificationIfNeed(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        manager.getMemoryInfo(memoryInfo);
        long total = memoryInfo.totalMem;
        long usedMem = total - memoryInfo.availMem;
        // Used memory as a truncated percentage of the total: 4,000,000,000 total with
        // 1,200,000,000 available gives 2,800,000,000 used and 70, which meets the threshold.
        int percent = (int) (usedMem * 100.0F / total);

        Log.d("TEST", "startNotificationRemindBoost " + percent);
        if (percent >= 65) {
            NotificationUtils.startNotificationRemindBoost(context, percent);
            // Called only after a notification has been posted.
            BoosterApplication.setRemindBoost();
        }
    }
}
