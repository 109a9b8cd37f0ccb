/*
 * Reads each feature's switch from AppPreferencesUtils and restarts each feature on its own: the
 * battery schedule alarms, the auto boost alarm, the floating view service and the battery
 * notification service. The schedule and auto boost default to off when never saved, while the
 * floating view and both battery notification options default to on.
 */
package com.lorvono.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.lorvono.booster.activity.BatteryNotificationService;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.BoosterConstant;
import com.lorvono.booster.util.SharedPreferenceUtils;

/**
 * After boot, re-arms the alarms and restarts the services the saved preferences ask for. The
 * alarm helpers enable this receiver, and their cancels return it to its manifest state.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * These instances are used only for their start methods, and the alarms those methods arm
     * target the receiver classes, not these objects.
     */
    private BatteryModeAlarmReceiver batteryModeAlarmReceiver = new BatteryModeAlarmReceiver();
    private AlarmAutoBoostReceiver alarmAutoBoostReceiver = new AlarmAutoBoostReceiver();
    private AppPreferencesUtils sharedPreferenceUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferenceUtils = AppPreferencesUtils.getInstance(context);
        boolean isBatteryModeAlarmOn = sharedPreferenceUtils.getBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, false);
        if (isBatteryModeAlarmOn) {
            // Times are stored packed as hours * 100 + minutes, which startAlarmInTime and
            // startAlarmOutTime unpack.
            int timeInStart = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_START_TIME, BoosterConstant.BATTERY_SCHEDULE.BATTERY_TIME_IN_DEFAULT);
            int timeOutStop = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_STOP_TIME, BoosterConstant.BATTERY_SCHEDULE.BATTERY_TIME_OUT_DEFAULT);

            int timeInID = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_IN_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_IN_ID_DEFAULT);
            int timeOutID = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_OUT_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_OUT_ID_DEFAULT);

            batteryModeAlarmReceiver.startAlarmInTime(context, timeInStart, timeInID);
            batteryModeAlarmReceiver.startAlarmOutTime(context, timeOutStop, timeOutID);

        }

        boolean auto_boost = sharedPreferenceUtils.getBoolean(SettingActivity.AUTO_BOOST_ON, false);
        if (auto_boost) {
            // The preference holds an index into SettingActivity.arrAlarmTime, not minutes; the
            // entry found there is passed on as the interval in minutes. The default index is 0.
            int time_index = sharedPreferenceUtils.getInt(SettingActivity.AUTO_BOOST_TIME, 0);
            alarmAutoBoostReceiver.startAutoBoost(context, SettingActivity.arrAlarmTime[time_index]);
        }

        boolean turnOnFloating = sharedPreferenceUtils.getBoolean(SettingActivity.FLOATING_BOOSTER_ON, true);
        // When AppUtils.isAndroid26() is true, the floating view is not restarted here at all,
        // even with the setting on.
        if (turnOnFloating && !AppUtils.isAndroid26())
            context.startService(new Intent(context, FloatingViewService.class));

        boolean batteryPercentShow = sharedPreferenceUtils.getBoolean(SettingActivity.BATTERY_PERCENT, true);
        boolean fullChargedRemind = sharedPreferenceUtils.getBoolean(SettingActivity.FULL_CHARGED_REMIND, true);
        if (batteryPercentShow || fullChargedRemind) {
            Intent batteryNotiService = new Intent(context, BatteryNotificationService.class);
            // Both flags go along as extras, so the service can tell which of the two features to
            // provide; it is started if either one is on.
            batteryNotiService.putExtra(BoosterConstant.IntentExtra.BATTERY_PERCENT, batteryPercentShow);
            batteryNotiService.putExtra(BoosterConstant.IntentExtra.BATTERY_FULL, fullChargedRemind);
            if (AppUtils.isAndroid26()) {
                // On the isAndroid26 path the service is started as a foreground service through
                // ContextCompat, which obliges it to call startForeground soon after it starts.
                ContextCompat.startForegroundService(context, batteryNotiService);
            } else {
                context.startService(batteryNotiService);
            }
        }
    }
}
