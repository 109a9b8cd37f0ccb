/*
 * Settings screen that loads feature flags from the app preferences, shows them as checkboxes with
 * enabled or greyed-out labels, and saves each toggle as soon as its row is tapped. Toggles also
 * have side effects: the auto-boost alarm is scheduled or cancelled, the floating-view service is
 * started or stopped, and the battery notification service runs while either the battery-percent
 * or full-charge flag is on. onCreate must run initData before initLayout, because the layout is
 * filled from the fields that initData reads. Overlay permission is requested through the system
 * settings screen. The result, matched by request code, either starts the floating service or
 * turns the toggle back off.
 */
package com.lorvono.booster.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.receiver.AlarmAutoBoostReceiver;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.NotificationUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;
import com.lorvono.booster.util.ToastUtils;

public class SettingActivity extends BoosterBaseActivity {

    /**
     * Preference keys under which each setting is stored. BATTERY_PERCENT is also read and written
     * by SettingToolbarActivity, so both screens share that flag.
     */
    public static String AUTO_BOOST_ON = "auto_boost_on";
    public static String AUTO_BOOST_TIME = "auto_boost_time";
    public static String FLOATING_BOOSTER_ON = "floating_booster";
    public static String FLOATING_BOOSTER_TYPE = "floating_booster_type";
    public static String BATTERY_PERCENT = "battery_percent";
    public static String FULL_CHARGED_REMIND = "full_charged_remind";
    public static String FAST_CHARGE = "fast_charge";
    public static String WHITE_LIST = "white_list";
    /**
     * Request code passed to startActivityForResult in checkPermission and matched in
     * onActivityResult to recognise the return from the overlay-permission screen.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Alarm intervals, indexed in parallel with arrStringAutoBoost. The stored AUTO_BOOST_TIME
     * index picks both the label and the value passed to startAutoBoost, so index 1 shows "Every
     * 15 mins" and schedules with 15. Both arrays must keep the same length and order.
     */
    public static int[] arrAlarmTime = {10, 15, 30};

    private static final String TAG = SettingActivity.class.getCanonicalName();
    private String[] arrStringAutoBoost = {"Every 10 mins", "Every 15 mins", "Every 30 mins"};

    private String whiteListJson;

    private boolean isAutoBoost;
    private boolean isFloatingBooster;
    private boolean isBatteryPercent;
    private boolean isFullChargedRemind;
    private boolean isFastCharge;
    /**
     * Holds an index into arrAlarmTime and arrStringAutoBoost, not a duration. It must stay within
     * 0 to 2, or the array lookups throw.
     */
    private int autoBoostTime;
    private int floatingBoosterType;

    private boolean isCharging = true;
    private String levelBattery = "";
    private int batteryStatus;

    private Dialog selectTimeoutDialog;
    private Dialog addWidgetDialog;
    /**
     * View id of the row that opened the single-choice dialog. The dialog's title, items and click
     * handling are chosen by comparing against this id.
     */
    private int idParentDialog;

    private TextView tvFastChargeFirst;
    private TextView tvAutoBoostFirst;
    private TextView tvFloatingBoosterFirst;
    private TextView tvBatteryPercentFirst;
    private TextView tvFullChargedFirst;

    private TextView tvFastChargeSecond;
    private TextView tvAutoBoostSecond;
    private TextView tvFloatingBoosterSecond;
    private TextView tvBatteryPercentSecond;
    private TextView tvFullChargedSecond;

    private CheckBox cbFastCharge;
    private CheckBox cbAutoBoost;
    private CheckBox cbFloatingBooster;
    private CheckBox cbBatteryPercent;
    private CheckBox cbFullCharged;

    private AppPreferencesUtils sharedPreferenceUtils;
    /**
     * Receiver instance used here only as a helper to schedule and cancel the auto-boost alarm.
     */
    private AlarmAutoBoostReceiver alarmAutoBoostReceiver = new AlarmAutoBoostReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be available before initData reads them, and the content view must be
        // set before initLayout looks up views.
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        setContentView(R.layout.activity_setting);
        initData();
        initLayout();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // If the app may not write system settings, the system permission menu is opened. The
        // screen itself keeps loading either way.
        if (AppUtils.checkIsCanWriteSetting(this) == false){
            AppUtils.openAndroidPermissionsMenu(this);
        }
    }

    private void initData() {
        // Defaults differ per flag. Fast charge and the full-charge reminder start on; auto boost,
        // floating booster and battery percent start off; the auto-boost interval starts at index
        // 0.
        isFastCharge = sharedPreferenceUtils.getBoolean(FAST_CHARGE, true);
        isAutoBoost = sharedPreferenceUtils.getBoolean(AUTO_BOOST_ON, false);
        autoBoostTime = sharedPreferenceUtils.getInt(AUTO_BOOST_TIME, 0);
        whiteListJson = sharedPreferenceUtils.getString(WHITE_LIST, "");
        // The saved floating flag is honoured only while overlay permission is granted. Otherwise
        // it is forced off and written back, so the checkbox never shows on without the
        // permission. When permission is granted and the flag is on, the floating service is
        // started again each time this screen opens.
        if(MainActivity.isSystemAlertPermissionGranted(this)){
            isFloatingBooster = sharedPreferenceUtils.getBoolean(FLOATING_BOOSTER_ON, false);
            if(isFloatingBooster){
                startServiceFloating();
            }
        } else {
            isFloatingBooster = false;
            sharedPreferenceUtils.setBoolean(FLOATING_BOOSTER_ON, false);
        }

        floatingBoosterType = sharedPreferenceUtils.getInt(FLOATING_BOOSTER_TYPE, 0);
        isBatteryPercent = sharedPreferenceUtils.getBoolean(BATTERY_PERCENT, false);
        isFullChargedRemind = sharedPreferenceUtils.getBoolean(FULL_CHARGED_REMIND, true);
    }

    /**
     * Binds every row to the shared onClickListener, caches the label and checkbox views, and
     * paints them from the fields loaded by initData, so it must run after initData.
     */
    public void initLayout() {
        ((ImageButton) findViewById(R.id.setting_bt_up)).setOnClickListener(onClickListener);

        ((RelativeLayout) findViewById(R.id.setting_charge_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_auto_boost_container)).setOnClickListener(onClickListener);
        ((FrameLayout) findViewById(R.id.setting_auto_boost_cb_expand_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_whitelist_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_floating_button_container)).setOnClickListener(onClickListener);
        ((FrameLayout) findViewById(R.id.setting_floating_button_checkbox_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_battery_percent_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_battery_full_reminder_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_rate_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_share_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_widget_button_container)).setOnClickListener(onClickListener);
        ((RelativeLayout) findViewById(R.id.setting_policy_container)).setOnClickListener(onClickListener);

        tvFastChargeFirst = (TextView) findViewById(R.id.setting_charge_tv_first);
        tvAutoBoostFirst = (TextView) findViewById(R.id.setting_auto_boost_tv_first);
        tvFloatingBoosterFirst = (TextView) findViewById(R.id.setting_floating_button_tv_first);
        tvBatteryPercentFirst = (TextView) findViewById(R.id.setting_battery_percent_tv_first);
        tvFullChargedFirst = (TextView) findViewById(R.id.setting_battery_full_reminder_tv_first);

        tvFastChargeSecond = (TextView) findViewById(R.id.setting_charge_tv_second);
        tvAutoBoostSecond = (TextView) findViewById(R.id.setting_auto_boost_tv_second);
        tvFloatingBoosterSecond = (TextView) findViewById(R.id.setting_floating_button_tv_second);
        tvBatteryPercentSecond = (TextView) findViewById(R.id.setting_battery_percent_tv_second);
        tvFullChargedSecond = (TextView) findViewById(R.id.setting_battery_full_reminder_tv_second);

        cbFastCharge = (CheckBox) findViewById(R.id.setting_charge_checkbox);
        cbAutoBoost = (CheckBox) findViewById(R.id.setting_auto_boost_cb_expand);
        cbFloatingBooster = (CheckBox) findViewById(R.id.setting_floating_button_checkbox);
        cbFullCharged = (CheckBox) findViewById(R.id.setting_battery_full_reminder_checkbox);
        cbBatteryPercent = (CheckBox) findViewById(R.id.setting_battery_percent_checkbox);

        cbFastCharge.setChecked(isFastCharge);
        cbAutoBoost.setChecked(isAutoBoost);
        // Shows the label for the stored interval index; for example, index 2 gives "Every 30
        // mins".
        tvAutoBoostSecond.setText(arrStringAutoBoost[autoBoostTime]);
        cbFloatingBooster.setChecked(isFloatingBooster);
        cbBatteryPercent.setChecked(isBatteryPercent);
        cbFullCharged.setChecked(isFullChargedRemind);

        // Each setting's two labels are enabled or greyed out to match its checkbox.
        setViewFastChargeEnable(isFastCharge);
        setViewAutoBoostEnable(isAutoBoost);
        setViewFloatingEnable(isFloatingBooster);
        setViewBatteryPercentEnable(isBatteryPercent);
        setViewFullChargingEnable(isFullChargedRemind);

        // The battery notification service serves both the percent and the full-charge features,
        // so it is started when at least one of them is on.
        if (isBatteryPercent || isFullChargedRemind) {
            startNotifyBatteryService();
        }
    }

    /**
     * Single listener for all rows, dispatching on view id. Each toggle case flips the checkbox
     * first, then reads the new state back from it for the preference write and side effects, so
     * after a tap the checkbox holds the current value.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.setting_bt_up:
                    finish();
                    break;
                case R.id.setting_charge_container:
                    cbFastCharge.setChecked(!cbFastCharge.isChecked());
                    sharedPreferenceUtils.setBoolean(FAST_CHARGE, cbFastCharge.isChecked());
                    setViewFastChargeEnable(cbFastCharge.isChecked());
                    break;
                // Only the checkbox area toggles auto boost. Turning it on schedules the alarm
                // with the stored interval; for example, index 0 schedules with 10.
                case R.id.setting_auto_boost_cb_expand_container:
                    cbAutoBoost.setChecked(!cbAutoBoost.isChecked());
                    sharedPreferenceUtils.setBoolean(AUTO_BOOST_ON, cbAutoBoost.isChecked());
                    if (cbAutoBoost.isChecked()) {
                        alarmAutoBoostReceiver.startAutoBoost(SettingActivity.this, arrAlarmTime[autoBoostTime]);
                    } else {
                        alarmAutoBoostReceiver.cancelAutoBoost(SettingActivity.this);
                    }
                    setViewAutoBoostEnable(cbAutoBoost.isChecked());
                    break;
                // Tapping the rest of the row opens the interval picker, but only while auto boost
                // is on.
                case R.id.setting_auto_boost_container:
                    if (cbAutoBoost.isChecked()) {
                        showDialogSingleChoice(v);
                    }
                    break;
                case R.id.setting_whitelist_container:
                    Intent i = new Intent(SettingActivity.this, WhitelistActivity.class);
                    startActivity(i);
                    break;
                // Both the row and its checkbox area toggle the floating booster. The preference
                // is saved before the permission check, so a refused permission is undone later in
                // onActivityResult.
                case R.id.setting_floating_button_checkbox_container:
                case R.id.setting_floating_button_container:
                    cbFloatingBooster.setChecked(!cbFloatingBooster.isChecked());
                    sharedPreferenceUtils.setBoolean(FLOATING_BOOSTER_ON, cbFloatingBooster.isChecked());
                    setViewFloatingEnable(cbFloatingBooster.isChecked());
                    if(MainActivity.isSystemAlertPermissionGranted(SettingActivity.this)){
                        if (cbFloatingBooster.isChecked()) {
                            startService(new Intent(SettingActivity.this, FloatingViewService.class));
                        } else {
                            stopService(new Intent(SettingActivity.this, FloatingViewService.class));
                        }
                    } else if (cbFloatingBooster.isChecked()) {
                        checkPermission();
                    }
                    break;
                // The notification service is stopped only when both battery flags are off. If the
                // other flag is still on, startService is called again and the service keeps
                // running.
                case R.id.setting_battery_percent_container:
                    cbBatteryPercent.setChecked(!cbBatteryPercent.isChecked());
                    sharedPreferenceUtils.setBoolean(BATTERY_PERCENT, cbBatteryPercent.isChecked());
                    if (!cbBatteryPercent.isChecked() && !cbFullCharged.isChecked()) {
                        stopNotifyBatteryService();
                    } else {
                        startNotifyBatteryService();
                    }
                    setViewBatteryPercentEnable(cbBatteryPercent.isChecked());
                    break;
                case R.id.setting_battery_full_reminder_container:
                    cbFullCharged.setChecked(!cbFullCharged.isChecked());
                    sharedPreferenceUtils.setBoolean(FULL_CHARGED_REMIND, cbFullCharged.isChecked());
                    if (!cbBatteryPercent.isChecked() && !cbFullCharged.isChecked()) {
                        stopNotifyBatteryService();
                    } else {
                        startNotifyBatteryService();
                    }
                    setViewFullChargingEnable(cbFullCharged.isChecked());
                    break;
                case R.id.setting_rate_container:
                    AppUtils.rateApp(SettingActivity.this);
                    break;
                case R.id.setting_share_container:
                    AppUtils.shareApp(SettingActivity.this);
                    break;
                case R.id.setting_widget_button_container:
                    showAddWidgetDialog();
                    break;
                case R.id.setting_policy_container:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacy_policy.html"));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds a new dialog whenever none is showing. Its OK button only dismisses it.
     */
    private void showAddWidgetDialog() {
        if (addWidgetDialog != null && addWidgetDialog.isShowing()) {
            addWidgetDialog.show();
        } else {
            addWidgetDialog = new Dialog(this);
            addWidgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addWidgetDialog.setContentView(R.layout.dialog_widget);
            addWidgetDialog.setCanceledOnTouchOutside(true);
            addWidgetDialog.setCancelable(true);
            TextView btOk = (TextView) addWidgetDialog.findViewById(R.id.dialog_add_widget_bt_ok);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addWidgetDialog.dismiss();
                }
            });
            addWidgetDialog.show();
        }
    }

    /**
     * Shows a list dialog chosen by the tapped row. Only the auto-boost row is handled, and it
     * supplies the interval labels and title. The dialog is rebuilt whenever it is not already
     * showing, so each new click handler sees the idParentDialog set just above.
     */
    protected void showDialogSingleChoice(View view) {
        String[] listItems = null;
        idParentDialog = view.getId();
        if (selectTimeoutDialog != null && selectTimeoutDialog.isShowing()) {
            selectTimeoutDialog.show();
        } else {
            selectTimeoutDialog = new Dialog(this);
            selectTimeoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectTimeoutDialog.setContentView(R.layout.dialog_screen_timeout);
            selectTimeoutDialog.setCanceledOnTouchOutside(true);
            selectTimeoutDialog.setCancelable(true);

            ListView listView = (ListView) selectTimeoutDialog.findViewById(R.id.dialog_screen_timeout_listview);
            TextView title = (TextView) selectTimeoutDialog.findViewById(R.id.dialog_screen_tv_title);
            if (idParentDialog == R.id.setting_auto_boost_container) {
                listItems = arrStringAutoBoost;
                title.setText(getString(R.string.auto_boost_title));
            }
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_screen_timeout, R.id.item_screen_timeout_textview, listItems));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick");
                    // The tapped position is used as the interval index. For example, position 1
                    // sets the label "Every 15 mins", stores 1 and reschedules the alarm with 15,
                    // in place of the previous interval.
                    if (idParentDialog == R.id.setting_auto_boost_container) {
                        tvAutoBoostSecond.setText(arrStringAutoBoost[position]);
                        autoBoostTime = position;
                        sharedPreferenceUtils.setInt(AUTO_BOOST_TIME, position);
                        alarmAutoBoostReceiver.startAutoBoost(SettingActivity.this, arrAlarmTime[position]);
                    }
                    selectTimeoutDialog.dismiss();
                }
            });
            selectTimeoutDialog.show();
        }
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    public void setViewFastChargeEnable(boolean isEnable) {
        tvFastChargeFirst.setEnabled(isEnable);
        tvFastChargeSecond.setEnabled(isEnable);
    }

    public void setViewAutoBoostEnable(boolean isEnable) {
        tvAutoBoostFirst.setEnabled(isEnable);
        tvAutoBoostSecond.setEnabled(isEnable);
    }

    public void setViewFloatingEnable(boolean isEnable) {
        tvFloatingBoosterFirst.setEnabled(isEnable);
        tvFloatingBoosterSecond.setEnabled(isEnable);
    }

    public void setViewBatteryPercentEnable(boolean isEnable) {
        tvBatteryPercentFirst.setEnabled(isEnable);
        tvBatteryPercentSecond.setEnabled(isEnable);
    }

    public void setViewFullChargingEnable(boolean isEnable) {
        tvFullChargedFirst.setEnabled(isEnable);
        tvFullChargedSecond.setEnabled(isEnable);
    }

    public void startNotifyBatteryService() {
        startService(new Intent(SettingActivity.this, BatteryNotificationService.class));
    }

    /**
     * Besides stopping the service, cancels both the full-charge notification and the
     * battery-percent notification.
     */
    public void stopNotifyBatteryService() {
        stopService(new Intent(SettingActivity.this, BatteryNotificationService.class));
        new NotificationUtils().cancelNotificationBatteryFull(SettingActivity.this);
        new NotificationUtils().cancelNotification(SettingActivity.this, NotificationUtils.NOTIFY_ID_BATTERY_PERCENT);
    }

    // for API 23 or higher
    @SuppressLint("NewApi")
    public void checkPermission() {
        // Settings.canDrawOverlays exists only from API 23, hence the lint suppression. The
        // overlay settings screen for this package is opened only when permission is missing, and
        // its result comes back to onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
        if (!Settings.canDrawOverlays(this)) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, OVERLAY_PERMISSION_REQ_CODE);
            ToastUtils.showToast(this, "Turn on permission to use Floating Booster", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission is checked again here rather than trusting resultCode. If granted, the
        // floating service starts. If not, the saved flag, checkbox and labels are all set back to
        // off so they agree.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if(MainActivity.isSystemAlertPermissionGranted(this)){
                startServiceFloating();
            } else {
                sharedPreferenceUtils.setBoolean(FLOATING_BOOSTER_ON, false);
                cbFloatingBooster.setChecked(false);
                setViewFloatingEnable(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startServiceFloating() {
        startService(new Intent(this, FloatingViewService.class));
    }
}
