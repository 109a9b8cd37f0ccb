/*
 * Settings screen with a single battery-percent toggle, stored under the same preference key that
 * SettingActivity uses. onCreate loads the flag, then fills the checkbox and labels. Tapping the
 * row flips the checkbox, saves the new value, and starts or stops the battery notification
 * service.
 */
package com.lorvono.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.util.NotificationUtils;

public class SettingToolbarActivity extends BoosterBaseActivity {

    private static final String TAG = SettingToolbarActivity.class.getCanonicalName();

    private boolean isBatteryPercent;
    private TextView tvBatteryPercentFirst;
    private TextView tvBatteryPercentSecond;
    private CheckBox cbBatteryPercent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        initData();
        initLayout();
    }

    private void initData() {
        // Defaults to off when the flag has never been saved, the same default SettingActivity
        // uses.
        isBatteryPercent = AppPreferencesUtils.getInstance(this).getBoolean(SettingActivity.BATTERY_PERCENT, false);
    }

    /**
     * Must run after setContentView and initData, since it looks up views and reads
     * isBatteryPercent.
     */
    public void initLayout() {
        ((ImageButton) findViewById(R.id.setting_bt_up)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_battery_percent_container)).setOnClickListener(onClickListener);

        tvBatteryPercentFirst = (TextView) findViewById(R.id.setting_battery_percent_tv_first);
        tvBatteryPercentSecond = (TextView) findViewById(R.id.setting_battery_percent_tv_second);
        cbBatteryPercent = (CheckBox) findViewById(R.id.setting_battery_percent_checkbox);
        cbBatteryPercent.setChecked(isBatteryPercent);

        setViewBatteryPercentEnable(isBatteryPercent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.setting_bt_up:
                    finish();
                    break;
                // The service is started or stopped from this flag alone. Stopping it also cancels
                // both the full-charge and the battery-percent notifications.
                case R.id.setting_battery_percent_container:
                    cbBatteryPercent.setChecked(!cbBatteryPercent.isChecked());
                    AppPreferencesUtils.getInstance(SettingToolbarActivity.this).setBoolean(SettingActivity.BATTERY_PERCENT, cbBatteryPercent.isChecked());
                    if (cbBatteryPercent.isChecked()) {
                        startNotifyBatteryService();
                    } else {
                        stopNotifyBatteryService();
                    }
                    setViewBatteryPercentEnable(cbBatteryPercent.isChecked());
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Greys out or enables both labels so they match the checkbox state.
     */
    public void setViewBatteryPercentEnable(boolean isEnable) {
        tvBatteryPercentFirst.setEnabled(isEnable);
        tvBatteryPercentSecond.setEnabled(isEnable);
    }

    public void startNotifyBatteryService() {
        startService(new Intent(SettingToolbarActivity.this, BatteryNotificationService.class));
    }

    public void stopNotifyBatteryService() {
        stopService(new Intent(SettingToolbarActivity.this, BatteryNotificationService.class));
        new NotificationUtils().cancelNotificationBatteryFull(SettingToolbarActivity.this);
        new NotificationUtils().cancelNotification(SettingToolbarActivity.this, NotificationUtils.NOTIFY_ID_BATTERY_PERCENT);
    }
}
