/*
 * Runs as a foreground service that keeps a battery notification current from
 * ACTION_BATTERY_CHANGED broadcasts and posts a full-charge reminder once per charge.
 * onStartCommand reads two preference flags and posts the first notification. The receiver,
 * registered in onCreate, refreshes that notification from each broadcast and stops the service
 * when both flags are off. isFullReminded is static, so every instance shares it, and any
 * broadcast with a charging status clears it.
 */
package com.lorvono.booster.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.util.NotificationUtils;

public class BatteryNotificationService extends Service {
	public static boolean isFullReminded = false;
	private boolean isBatteryPercent;
	private boolean isFullRemind;

	private AppPreferencesUtils sharedPreferenceUtils;


	private final BroadcastReceiver batteryChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, so 305 becomes 30 by
			// integer division.
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
			Log.d("TEST", "Battery: " + isBatteryPercent + " Full: " + isFullRemind);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				isFullReminded = false;
			}
			startForeground(130, NotificationUtils.getNotificationToolBar(context, level, status));
			Log.d("TEST","BatteryNotificationService startForeground 2");
			if (!isBatteryPercent && !isFullRemind) {
				stopSelf();
			} else 	if (isFullRemind && status == BatteryManager.BATTERY_STATUS_FULL && !isFullReminded) {
				NotificationUtils.startNotificationBatteryFull(context);
				Log.d("TEST","BatteryNotificationService startForeground 3");
				isFullReminded = true;
			}
		}
	};

	@Override
	public void onCreate() {
		sharedPreferenceUtils = AppPreferencesUtils.getInstance(this);
		super.onCreate();
		IntentFilter batteryChangedFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		try {
			registerReceiver(batteryChangeReceiver, batteryChangedFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TEST", "onStartCommand");
		// If the keys are unset, percent display defaults to off and the full-charge reminder to
		// on.
		isBatteryPercent = sharedPreferenceUtils.getBoolean(SettingActivity.BATTERY_PERCENT, false);
		isFullRemind = sharedPreferenceUtils.getBoolean(SettingActivity.FULL_CHARGED_REMIND, true);
		// startForeground runs before the stop check; level and status 0 are shown until the
		// receiver posts values from a battery broadcast.
		startForeground(130, NotificationUtils.getNotificationToolBar(this, 0, 0));
		if (!isBatteryPercent && !isFullRemind) {
			Log.d("TEST","BatteryNotificationService stopSelf");
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryChangeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
