/*
 * Applies the settings of a BatteryMode to the device, and offers separate tweaks used while
 * charging. applyMode stores the chosen mode id and then starts a TaskApplyMode. The task runs the
 * setters off the main thread in a fixed order: brightness, timeout, Wi-Fi, Bluetooth, mobile
 * data, auto-sync and vibration. It then reports completion on the main thread. setBrightness,
 * setBrightnessForCharge, setScreenTimeout and setVibrate write to Settings.System and return
 * early unless AppUtils.checkIsCanWriteSetting allows it. The radio setters go through the system
 * managers, and mobile data is reached by reflection.
 */
package com.lorvono.booster.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.model.BatteryMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingUtils {

    /**
     * Carries one mode from applyMode to the device, and holds the context until onPostExecute so
     * it can report the result.
     */
    static class TaskApplyMode extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private BatteryMode mCustomBatteryMode;

        public TaskApplyMode(Context context, BatteryMode mode) {
            super();
            mContext = context;
            this.mCustomBatteryMode = mode;
        }

        /**
         * Runs on a background thread and applies the settings one after another in this order;
         * the returned null is only the AsyncTask's Void result.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // setBrightness adds 25 to the stored level, so the mode's value is not the raw system
            // brightness.
            setBrightness(mContext, mCustomBatteryMode.isBrightnessAuto(), mCustomBatteryMode.getBrightnessLevel());
            setScreenTimeout(mContext, mCustomBatteryMode.getScreenTimeout());
            setWifi(mContext, mCustomBatteryMode.isWifi());
            setBluetooth(mContext, mCustomBatteryMode.isBluetooth());
            setData(mContext, mCustomBatteryMode.isData());
            setAutoSync(mContext, mCustomBatteryMode.isAutosync());
            setVibrate(mContext, mCustomBatteryMode.isVibrate());
            return null;
        }

        /**
         * Runs on the main thread after all the setters. An Activity context gets a toast with the
         * mode name and the activated text; any other context gets a notification instead.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (mContext instanceof Activity)
                ToastUtils.showToast(mContext, mCustomBatteryMode.getName() + " " + mContext.getString(R.string.activated), Toast.LENGTH_SHORT);
            else
                NotificationUtils.showNotificationSetMode(mContext, mCustomBatteryMode.getName());
            super.onPostExecute(aVoid);
        }

    }

    /**
     * The id is saved before the task starts, so the stored selection changes even if a setter
     * later fails. execute() returns at once, so this method does not wait for the settings.
     */
    public static void applyMode(Context context, BatteryMode mode) {
        SharedPreferenceUtils.getInstance(context).setInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID, mode.getId());
        new TaskApplyMode(context, mode).execute();
    }

    /**
     * Writes the mode and then the level plus 25, so a level of 0 becomes 25 and 100 becomes 125.
     * Does nothing without write-settings permission.
     */
    public static void setBrightness(Context context, boolean isAuto, int brightness) {
        if (!AppUtils.checkIsCanWriteSetting(context)) return;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness + 25);
    }

    public static void setBrightnessForCharge(Context context) {
        if (!AppUtils.checkIsCanWriteSetting(context)) return;
        // Falls back to 255 when the setting is missing, which is above 30 and so still leads to
        // the write of 25 below.
        int brightness = 255;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only lowers the brightness: a current value of 200 is set to 25, while 30 or less is
        // left alone.
        if (brightness > 30) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
        }

    }

    public static void setScreenTimeout(Context context, int screentimeout) {
        if (!AppUtils.checkIsCanWriteSetting(context)) return;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screentimeout);
    }

    public static void setScreenTimeoutForCharge(Context context) {
        // Timeout values are in milliseconds. The fallback of 120000 (two minutes) is above the
        // cap, so a missing setting is set to 30000.
        int timeOff = 120000;
        try {
            timeOff = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Caps the timeout at 30 seconds: 60000 becomes 30000, and 15000 stays.
        if (timeOff > 30000) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        }

    }

    public static void setWifi(Context context, boolean isOn) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (isOn) {
            wifiManager.setWifiEnabled(true);
        } else {
            wifiManager.setWifiEnabled(false);
        }
    }

    public static void setBluetooth(Context context, boolean isOn) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A null adapter means the device has no Bluetooth, and the call then throws
        // NullPointerException. That exception is caught and logged, so the method does nothing.
        try {
            if (!isOn) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up ConnectivityManager.setMobileDataEnabled(boolean) by name and invokes it with isOn.
     */
    public static void setData(Context context, boolean isOn) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method dataMtd = null;
        try {
            // Hidden API, only reachable through reflection
            dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // If the lookup failed, dataMtd is still null and the NullPointerException lands in the
        // last catch; every failure here is only logged.
        try {
            dataMtd.setAccessible(true);
            dataMtd.invoke(connectivityManager, isOn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the device-wide master sync switch; the context argument is not used.
     */
    public static void setAutoSync(Context context, boolean isOn) {
        ContentResolver.setMasterSyncAutomatically(isOn);
    }

    /**
     * Writes 1 for on and 0 for off to VIBRATE_WHEN_RINGING, behind the same permission check as
     * the other Settings.System writes.
     */
    public static void setVibrate(Context context, boolean isOn) {
        if (!AppUtils.checkIsCanWriteSetting(context)) return;
        Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, isOn ? 1 : 0);
    }

}
