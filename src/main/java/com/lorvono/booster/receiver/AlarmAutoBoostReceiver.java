/*
 * Runs the phone boost on a repeating alarm: startAutoBoost arms an inexact wake-up alarm that
 * fires every given number of minutes, and each firing reaches onReceive, which hands the work to
 * AppUtils.phoneBoost. Arming also enables BootCompletedReceiver so the schedule can be armed
 * again after a restart. Start and cancel both rebuild the same PendingIntent through
 * autoBoostIntent, which is what lets a different instance cancel the alarm.
 */
package com.lorvono.booster.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorvono.booster.model.PhoneBoostItem;
import com.lorvono.booster.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class AlarmAutoBoostReceiver extends BroadcastReceiver {
    public static String AUTO_BOOST_ON = "auto_boost_on";
    public static String AUTO_BOOST_TIME = "auto_boost_time";
    private String TAG = getClass().getName();
    private ArrayList<PhoneBoostItem> dataPhoneBoost;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, new Date().toString());
        AppUtils.phoneBoost(context, false);
    }

    public void startAutoBoost(Context context, int time) {
        Log.e(TAG, "Starting alarm in " + time + " minutes");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = autoBoostIntent(context);
        // The interval is in minutes: time 30 gives 30 * 60 * 1000 = 1,800,000 ms, used both as
        // the delay before the first firing and as the repeat period. The product is int
        // arithmetic, so it holds only up to 35791 minutes. Inexact repeating lets the system
        // shift firings so it can batch them.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 60 * 1000, time * 60 * 1000, pendingIntent);
        // A reboot clears alarms, so the boot receiver is enabled to arm this one again.
        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the alarm that startAutoBoost arms, whichever instance armed it. The boot receiver
     * goes back to its manifest state, so it still restores the battery schedule and the services
     * that their own settings keep on.
     */
    public void cancelAutoBoost(Context context) {
        Log.i(TAG, "Stop cancelAutoBoost");
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(autoBoostIntent(context));
        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Request code 999, the application context, the same target class and no flags make every
     * call return a PendingIntent that matches the armed alarm, and AlarmManager.cancel needs that
     * match.
     */
    private static PendingIntent autoBoostIntent(Context context) {
        return PendingIntent.getBroadcast(context.getApplicationContext(), 999, new Intent(context, AlarmAutoBoostReceiver.class), 0);
    }

    public void KillApplication(String packageToKill, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(packageToKill);
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // True when the FLAG_SYSTEM bit is set in the package's application flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


}
