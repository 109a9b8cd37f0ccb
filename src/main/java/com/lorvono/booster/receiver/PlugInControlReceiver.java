/*
 * Reacts to the charger being plugged in by opening ChargeOptimizeActivity, unless the fast charge
 * setting is off; unplugging is received but does nothing.
 */
package com.lorvono.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvono.booster.activity.ChargeOptimizeActivity;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;

public class PlugInControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppPreferencesUtils appPreferencesUtils = SharedPreferenceUtils.getInstance(context);
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // The setting defaults to true, so the screen opens on each plug-in until the user
            // turns the setting off.
            if (!appPreferencesUtils.getBoolean(SettingActivity.FAST_CHARGE, true))
                return;

            // Without write-settings permission the permission screen opens instead, and the
            // optimizer is not shown for this plug-in.
            if(!AppUtils.checkIsCanWriteSetting(context)){
                AppUtils.openAndroidPermissionsMenu(context);
            }else {
                Intent intentChargeOptimize = new Intent(context, ChargeOptimizeActivity.class);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intentChargeOptimize.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentChargeOptimize);
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {

        }

    }
}
