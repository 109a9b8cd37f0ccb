package com.lorvono.booster.database;

import android.content.Context;

import com.lorvono.booster.util.SharedPreferenceUtils;

/**
 * The app's settings store: the getters and setters of SharedPreferenceUtils over its
 * preferences file, one instance for the application.
 */
public class AppPreferencesUtils extends SharedPreferenceUtils {
    private static AppPreferencesUtils instance;
    private final Context mContext;

    private AppPreferencesUtils(Context context) {
        super(context);
        mContext = context;
    }

    public static AppPreferencesUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new AppPreferencesUtils(appContext);
        }
        return instance;
    }
}
