/*
 * Switches the phone to a saved battery profile at fixed times of day. startAlarmInTime and
 * startAlarmOutTime each arm a daily repeating wake-up alarm whose Intent carries a profile id;
 * when one fires, onReceive loads that profile through BatteryModeDBAdapter and applies it with
 * SettingUtils.applyMode. The two alarms use request codes 1 and 2, so both can be armed at once.
 * Arming enables BootCompletedReceiver, which calls both start methods again after a restart.
 */
package com.lorvono.booster.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lorvono.booster.database.BatteryModeDBAdapter;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.util.BoosterConstant;
import com.lorvono.booster.util.SettingUtils;

import java.util.Calendar;

public class BatteryModeAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = BatteryModeAlarmReceiver.class.getName();


    private AlarmManager alarmMgr;
    private PendingIntent alarmStartIntent;
    private PendingIntent alarmStopIntent;
    private BatteryModeDBAdapter batteryModeDBAdapter;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The adapter is opened here when this instance has none, and it is closed again at the
        // end of this same call.
        if (batteryModeDBAdapter == null) {
            batteryModeDBAdapter = new BatteryModeDBAdapter(context);
            batteryModeDBAdapter.open();
        }

        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the extra is missing.
        int currentID = bundle.getInt(BoosterConstant.IntentExtra.BATTERY_MODE_ID);

        BatteryMode batteryMode = batteryModeDBAdapter.getBatteryModeByID(currentID);
        // An id with no stored profile only logs an error, and no setting changes.
        if (batteryMode != null)
            SettingUtils.applyMode(context, batteryMode);
        else
            Log.e(TAG, "BATERRY MODE = NULLLLLLLLLLLLLL");

        batteryModeDBAdapter.close();
        batteryModeDBAdapter.closeDBHelper();
    }

    //Start alarm at '1200'
    public void startAlarmInTime(Context context, int time, int modeID) {
        Log.i(TAG, "Start at: " + time / 100 + ":" + time % 100 + " ID = " + modeID);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar timeAlert = Calendar.getInstance();
        timeAlert.setTimeInMillis(System.currentTimeMillis());
        // time is packed as hours * 100 + minutes: 1230 gives hour 12 and minute 30 of today.
        // Seconds and milliseconds keep their current values.
        timeAlert.set(Calendar.HOUR_OF_DAY, time / 100);
        timeAlert.set(Calendar.MINUTE, time % 100);
        Intent intent = new Intent(context, BatteryModeAlarmReceiver.class);
        intent.putExtra(BoosterConstant.IntentExtra.BATTERY_MODE_ID, modeID);
        // FLAG_CANCEL_CURRENT with request code 1 replaces any earlier start PendingIntent, so
        // calling again moves this alarm rather than adding a second one.
        alarmStartIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // A start time that has already passed today fires right away, then once a day after that.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeAlert.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmStartIntent);

        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    public void startAlarmOutTime(Context context, int time, int modeID) {
        Log.i(TAG, "Stop at: " + time / 100 + ":" + time % 100 + " ID = " + modeID);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar timeAlert = Calendar.getInstance();
        timeAlert.setTimeInMillis(System.currentTimeMillis());
        timeAlert.set(Calendar.HOUR_OF_DAY, time / 100);
        timeAlert.set(Calendar.MINUTE, time % 100);
        Intent intent = new Intent(context, BatteryModeAlarmReceiver.class);
        intent.putExtra(BoosterConstant.IntentExtra.BATTERY_MODE_ID, modeID);
        // Request code 2 keeps this alarm apart from the start alarm; both carry a profile id and
        // arrive at the same onReceive.
        alarmStopIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeAlert.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmStopIntent);

        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels only the PendingIntents stored by this instance's start calls. The boot receiver
     * goes back to its manifest state, so it still restores auto boost and the services that
     * their own settings keep on.
     */
    public void stopAlarm(Context context) {
        Log.i(TAG, "Stop Alarm");
        // Both fields are set only by this instance's start methods, so on a fresh instance
        // nothing is cancelled and only the boot receiver is reset.
        if (alarmMgr != null) {
            if (alarmStartIntent != null)
                alarmMgr.cancel(alarmStartIntent);
            if (alarmStopIntent != null)
                alarmMgr.cancel(alarmStopIntent);
        }

        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }
}
