/*
 * Holds key names for app settings, a whitelist test, and a wrapper that reads and writes typed
 * values in the private file named by PREFS_NAME. getInstance returns an AppPreferencesUtils from
 * another class rather than an instance of this one. Callers such as SettingUtils.applyMode
 * therefore use that object's setInt.
 */
package com.lorvono.booster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvono.booster.database.AppPreferencesUtils;

public class SharedPreferenceUtils {
    // Keys for sharedPref
    public static String PREFS_NAME = "SharedPreferenceUtils";
    public static String BATERY_MODE_SCHEDULE_ONOFF = "schedule_onoff";
    public static String BATERY_START_TIME = "start_time";
    public static String BATERY_MODE_IN_TIME_ID = "mode_in_time";
    public static String BATERY_STOP_TIME = "stop_time";
    public static String BATERY_MODE_OUT_TIME_ID = "mode_out_time";
    /**
     * SettingUtils.applyMode writes the chosen BatteryMode id under this key.
     */
    public static String BATERY_MODE_SELECTED_ID = "selected_index";
    public static String WHITELIST = "whitelistItems";
    public static String IS_RATED = "is_rate";

    /**
     * True when packageName is a whole entry of the WHITELIST string, whose entries each end with
     * ";" (for example "a.b;c.d;").
     */
    public static boolean isWhitelisted(String whitelist, String packageName) {
        // The leading ";" lets the first entry match. For "a.b;c.d;" and "a.b", the test looks for
        // ";a.b;" in ";a.b;c.d;" and finds it; "b" gives ";b;" and fails.
        return (";" + whitelist).contains(";" + packageName + ";");
    }
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static SharedPreferenceUtils instance;

    /**
     * One editor is created here and reused by every setter. Each setter commits straight away, so
     * a value is on disk before the setter returns.
     */
    protected SharedPreferenceUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static AppPreferencesUtils getInstance(Context context) {
        return AppPreferencesUtils.getInstance(context);
    }

    public void setInt(String key, int i) {
        editor.putInt(key, i);
        editor.commit();
    }

    public void setBoolean(String key, boolean b) {
        editor.putBoolean(key, b);
        editor.commit();
    }

    public void setString(String key, String s) {
        editor.putString(key, s);
        editor.commit();
    }

    public String getString(String key, String defaultS) {
        return sharedPreferences.getString(key, defaultS);
    }

    /**
     * Returns the default when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public int getInt(String key, int defaultI) {
        return sharedPreferences.getInt(key, defaultI);

    }

    public boolean getBoolean(String key, boolean defaultB) {
        return sharedPreferences.getBoolean(key, defaultB);
    }
}
