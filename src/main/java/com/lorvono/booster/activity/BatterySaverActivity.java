/*
 * Shows the current battery level and an estimated time left, next to a list of battery modes kept
 * in a database, and opens screens for adding modes or scheduling them. On each resume it seeds
 * three default modes if the table is empty, loads the modes into the list that the adapter reads,
 * and marks the mode whose id is stored in preferences. It also registers a battery-changed
 * receiver on resume and drops it on pause. The database adapter opened in onCreate is closed in
 * onDestroy.
 */
package com.lorvono.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.adapter.BatteryModeAdapter;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.database.BatteryModeDBAdapter;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.BoosterConstant;
import com.lorvono.booster.util.SettingUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BatterySaverActivity extends BoosterBaseActivity {
    private BatteryModeAdapter batteryModeAdapter;
    /**
     * The same list instance is handed to the adapter, so filling or removing entries here
     * followed by notifyDataSetChanged is how the ListView updates.
     */
    private ArrayList<BatteryMode> batteryModes = new ArrayList<>();
    private BatteryModeDBAdapter batteryModeDBAdapter;
    private AppPreferencesUtils sharedPreferenceUtils;
    private ListView lvBatteryMode;
    private LinearLayout llBatteryPercentContainer;
    private TextView tvBatteryPercent;
    private TextView tvBatteryStatus;
    private ProgressBar pgBatteryPercent;
    private Button btAddMode;
    private ImageView ivBatteryCharging;
    private String TAG = BatterySaverActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);

        // Without permission to write system settings, the user is sent to the permission screen
        // and the activity is asked to close. finish() does not return, so the setup below still
        // runs.
        if (!AppUtils.checkIsCanWriteSetting(BatterySaverActivity.this)) {
            AppUtils.openAndroidPermissionsMenu(this);
            this.finish();
        }

        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        batteryModeAdapter = new BatteryModeAdapter(this, batteryModes);
        lvBatteryMode = (ListView) findViewById(R.id.activity_battery_listview);
        lvBatteryMode.setAdapter(batteryModeAdapter);
        llBatteryPercentContainer = (LinearLayout) findViewById(R.id.activity_battery_tv_percent_container);
        tvBatteryPercent = (TextView) findViewById(R.id.activity_battery_tv_percent);
        tvBatteryStatus = (TextView) findViewById(R.id.activity_battery_tv_status);
        pgBatteryPercent = (ProgressBar) findViewById(R.id.activity_battery_progressbar);
        ivBatteryCharging = (ImageView) findViewById(R.id.activity_battery_iv_battery);
        btAddMode = (Button) findViewById(R.id.activity_battery_button_add);
        btAddMode.setOnClickListener(onClickListener);
        findViewById(R.id.activity_battery_bt_up).setOnClickListener(onClickListener);
        findViewById(R.id.activity_battery_bt_schedule).setOnClickListener(onClickListener);
        int lightLayoutBgColor = Color.parseColor("#eeeeff");
        findViewById(R.id.activity_battery_iv_battery_bg).getBackground().setColorFilter(lightLayoutBgColor, PorterDuff.Mode.MULTIPLY);
        batteryModeDBAdapter = new BatteryModeDBAdapter(this);
        // The database must be open before onResume, which reads it straight away.
        batteryModeDBAdapter.open();
        ((ImageView) findViewById(R.id.activity_battery_bt_up)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.activity_battery_bt_schedule)).setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.activity_battery_iv_battery_bg)).setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onResume() {
        // initData runs before notifyDataSetChanged so the list is refreshed with what was just
        // loaded.
        initData();
        batteryModeAdapter.notifyDataSetChanged();
        updateBatteryStatus();
        super.onResume();
    }

    /**
     * Seeds the table on first use with a super saving, a normal and a custom mode. The normal
     * mode carries 60 and 30000 and the custom mode 15000. The first two are marked not editable
     * before they are inserted.
     */
    void initData() {
        if (batteryModeDBAdapter.getBatteryModeDBSize() == 0) {
            Log.d(TAG, "init Data");
            ArrayList<BatteryMode> batteryModesInit = new ArrayList<BatteryMode>();
            batteryModesInit.add(new BatteryMode(getString(R.string.battery_mode_super_saving), false, 0, 0, false, false, false, false, false));
            batteryModesInit.add(new BatteryMode(getString(R.string.battery_mode_normal), true, 60, 30000, true, false, true, false, false));
            batteryModesInit.add(new BatteryMode(getString(R.string.battery_mode_custom), false, 0, 15000, false, false, false, false, false));
            (batteryModesInit.get(0)).setEditable(false);
            (batteryModesInit.get(1)).setEditable(false);
            for (BatteryMode bm : batteryModesInit) {
                batteryModeDBAdapter.insertBatteryMode(bm);
            }
        }
        // Fills the shared list from the database, so the adapter sees the loaded rows.
        batteryModeDBAdapter.getBatteryModeList(batteryModes);
        // The selected mode id defaults to 1 when nothing is stored. Each row whose id matches is
        // passed to toggleSelect.
        int selectedModeID = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID, 1);
        for (int i = 0; i < batteryModes.size(); i++) {
            if (batteryModes.get(i).getId() == selectedModeID) {
                batteryModeAdapter.toggleSelect(i);
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the latest battery state
     * as soon as it is registered, not only at the next change.
     */
    public void updateBatteryStatus() {
        IntentFilter batInfoIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatInfoReceiver, batInfoIntentFilter);
    }


    /**
     * Deletes by the row's database id and then removes the same index from the list. The delete
     * must read the id first, because remove shifts later rows down.
     */
    public void deleteMode(int i) {
        Log.d(TAG, "Delete " + i + " " + batteryModes.get(i).getName());
        batteryModeDBAdapter.deleteBatteryMode(batteryModes.get(i).getId());
        batteryModes.remove(i);
        int selectedModeID = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID, 1);
        // Marks the stored selected mode again if it is still in the list. The loop stops at the
        // first match.
        for (int j = 0; j < batteryModes.size(); j++) {
            if (batteryModes.get(j).getId() == selectedModeID) {
                batteryModeAdapter.toggleSelect(j);
                break;
            }
        }
        batteryModeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Closes the connection and then its helper, matching the open() call in onCreate.
        batteryModeDBAdapter.close();
        batteryModeDBAdapter.closeDBHelper();
        super.onDestroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The braces give this case its own scope for intent, so the next case can declare
                // another variable with that name.
                case R.id.activity_battery_bt_schedule: {
                    Intent intent = new Intent(BatterySaverActivity.this, BatteryScheduleActivity.class);
                    // The whole mode list is passed as a JSON string so the schedule screen can
                    // offer the same modes.
                    intent.putExtra(BoosterConstant.IntentExtra.BATTERY_MODE_LIST, new Gson().toJson(batteryModes));
                    startActivity(intent);
                    break;
                }
                case R.id.activity_battery_button_add:
                    Intent intent = new Intent(BatterySaverActivity.this, BatteryAddModeActivity.class);
                    intent.putExtra(BoosterConstant.IntentExtra.ADD_MODE, BoosterConstant.AddMode.ADD_MODE);
                    startActivity(intent);
                    break;
                case R.id.activity_battery_bt_up:
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void onPause() {
        try {
            // The exception is caught because unregistering a receiver that is not registered
            // throws.
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level counts as 0, which sets the text and progress bar to zero.
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            tvBatteryPercent.setText(String.valueOf(level));
            pgBatteryPercent.setProgress(level);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // While charging, the charging icon replaces the percent display and the text shows an
            // estimate of time until full.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) { //charging
                ivBatteryCharging.setVisibility(View.VISIBLE);
                llBatteryPercentContainer.setVisibility(View.GONE);
                // The estimate takes 1.795 minutes per missing percent, in seconds. For example,
                // level 40 gives 60 × 1.795 × 60 = 6462 s.
                double restTime = (100 - level) * 1.795 * 60;//s
                tvBatteryStatus.setText(AppUtils.convertRestSecondsToHMmSs(BatterySaverActivity.this, (long) restTime));
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                ivBatteryCharging.setVisibility(View.GONE);
                llBatteryPercentContainer.setVisibility(View.VISIBLE);
                tvBatteryStatus.setText(getString(R.string.charged));
            } else {
                ivBatteryCharging.setVisibility(View.GONE);
                llBatteryPercentContainer.setVisibility(View.VISIBLE);
                // The estimate takes 12.45 minutes of use per remaining percent, in seconds. For
                // example, level 40 gives 498 × 60 = 29880 s.
                double restTime = (level * 12.45) * 60;//s
                tvBatteryStatus.setText(AppUtils.convertSecondsToHMmSs(BatterySaverActivity.this, (long) restTime));
            }
        }
    };

    /**
     * Applying a mode is delegated to SettingUtils.applyMode with this activity as the context.
     */
    public void setBatteryMode(BatteryMode mode) {
        SettingUtils.applyMode(this, mode);
    }
}
