/*
 * Lets the user set a battery-mode schedule: a start time with the mode to apply then, and a stop
 * time with the mode to apply then. onCreate parses the mode list that arrives as JSON in the
 * launching intent. initLayout loads the stored times and initData maps the stored mode ids back
 * to list positions. The on/off switch enables or disables the controls and starts or stops both
 * alarms through BatteryModeAlarmReceiver. The time pickers and the mode dialog save their choice
 * to preferences and then call restartAlarm, which reads the in-memory times and indices.
 */
package com.lorvono.booster.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.receiver.BatteryModeAlarmReceiver;
import com.lorvono.booster.util.AdsUtil;
import com.lorvono.booster.util.BoosterConstant;
import com.lorvono.booster.util.FbAdsUtil;
import com.lorvono.booster.util.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Silences lint about one view id being looked up twice: activity_battery_schedule_bt_up is found
 * in onCreate as an ImageView and in initLayout as an ImageButton, which works because ImageButton
 * extends ImageView.
 */
@SuppressLint("CutPasteId")
public class BatteryScheduleActivity extends BoosterBaseActivity {

    private final static String TAG = BatteryScheduleActivity.class.getName();

    private RelativeLayout rlStartTime, rlStopTime, rlInSchedule, rlOutSchedule;
    private TextView tvStartTimeTitle, tvStopTimeTitle, tvStartTime, tvStopTime, tvInScheduleFirst, tvInScheduleSecond, tvOutScheduleFirst, tvOutScheduleSecond;
    /**
     * Kept parallel to batteryModes by index, so a list position picked in the dialog addresses
     * both lists alike.
     */
    private ArrayList<String> arrayModeNames = new ArrayList<>();
    private Dialog selectModeDialog;
    /**
     * Records which schedule row opened the shared mode dialog; the item click listener reads it
     * when the click happens.
     */
    private boolean isSelectStartMode = true;
    /**
     * Positions in batteryModes that restartAlarm uses. If initData finds no stored id, these
     * defaults stay, and index 1 needs at least two modes in the list.
     */
    private int indexModeStart = 0, indexModeStop = 1;
    private SwitchCompat swOnOff;
    /**
     * One picker field serves both time rows, so a second tap while any picker shows opens
     * nothing.
     */
    private TimePickerDialog mTimePicker;
    private BatteryModeAlarmReceiver alarm = new BatteryModeAlarmReceiver();
    private AppPreferencesUtils sharedPreferenceUtils;
    private ArrayList<BatteryMode> batteryModes;
    /**
     * Packed as hour * 100 + minute, so 1530 is 15:30; / 100 and % 100 unpack it.
     */
    private int timeStart, timeStop; //Ex: 1530
    private boolean isOnOff;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_schedule);
        if (!MainActivity.mIsPremium) {
            FbAdsUtil.loadBannerAd(this);
            AdsUtil.loadAdsBanner(this);
        } else {
            AdsUtil.hideAdsBannerContainer(this);
        }
        // The helper is stored under the AppPreferencesUtils type and used for every schedule read
        // and write below.
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(BatteryScheduleActivity.this);
        Intent intent = getIntent();
        String modeList = intent.getStringExtra(BoosterConstant.IntentExtra.BATTERY_MODE_LIST);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<BatteryMode> type so Gson
        // can build the elements. The extra must be present, because the loop below walks the
        // parsed list directly.
        batteryModes = gson.fromJson(modeList, new TypeToken<ArrayList<BatteryMode>>() {
        }.getType());
        Log.d(TAG, modeList);
        for (BatteryMode item : batteryModes) {
            arrayModeNames.add(item.getName());
        }

        // initLayout must run first: it assigns the text views initData writes to and swOnOff,
        // which gets its listener next.
        initLayout();
        initData();

        // The listener is attached before setChecked below. When the saved value is true, the
        // checked state changes from unchecked and this listener fires, which re-registers both
        // alarms on each open.
        swOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.setBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, isChecked);
                setSwitchColor(isChecked);
                if (isChecked) {
                    // The on path reads mode ids from preferences, falling back to default
                    // constants, not from indexModeStart and indexModeStop.
                    alarm.startAlarmInTime(BatteryScheduleActivity.this, timeStart, sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_IN_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_IN_ID_DEFAULT));
                    alarm.startAlarmOutTime(BatteryScheduleActivity.this, timeStop, sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_OUT_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_OUT_ID_DEFAULT));
                } else {
                    alarm.stopAlarm(BatteryScheduleActivity.this);
                }
            }
        });
        isOnOff = sharedPreferenceUtils.getBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, false);
        swOnOff.setChecked(isOnOff);
        // Needed because setChecked(false) on an already unchecked switch doesn't fire the
        // listener, so the controls would otherwise stay enabled.
        setSwitchColor(isOnOff);


        ImageView ivBackIcon = (ImageView) findViewById(R.id.activity_battery_schedule_bt_up);
        // MULTIPLY tints the back icon with the dark icon color.
        ivBackIcon.setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
    }


    public void initLayout() {
        tvStartTimeTitle = (TextView) findViewById(R.id.activity_battery_schedule_tv_start_time_title);
        tvStopTimeTitle = (TextView) findViewById(R.id.activity_battery_schedule_tv_stop_time_title);
        tvStartTime = (TextView) findViewById(R.id.activity_battery_schedule_tv_start_time);
        tvStopTime = (TextView) findViewById(R.id.activity_battery_schedule_tv_stop_time);
        tvInScheduleFirst = (TextView) findViewById(R.id.activity_battery_schedule_tv_first);
        tvOutScheduleFirst = (TextView) findViewById(R.id.activity_battery_out_schedule_tv_first);
        tvInScheduleSecond = (TextView) findViewById(R.id.activity_battery_schedule_tv_second);
        tvOutScheduleSecond = (TextView) findViewById(R.id.activity_battery_out_schedule_tv_second);
        swOnOff = (SwitchCompat) findViewById(R.id.activity_battery_schedule_switch);
        rlStartTime = (RelativeLayout) findViewById(R.id.activity_battery_schedule_start_time_container);
        rlStartTime.setOnClickListener(onClickListener);
        rlStopTime = (RelativeLayout) findViewById(R.id.activity_battery_schedule_stop_time_container);
        rlStopTime.setOnClickListener(onClickListener);
        rlInSchedule = (RelativeLayout) findViewById(R.id.activity_battery_schedule_container);
        rlInSchedule.setOnClickListener(onClickListener);
        rlOutSchedule = (RelativeLayout) findViewById(R.id.activity_battery_out_schedule_container);
        rlOutSchedule.setOnClickListener(onClickListener);

        ImageButton btOut = (ImageButton) findViewById(R.id.activity_battery_schedule_bt_up);
        btOut.setOnClickListener(onClickListener);

        // Stored times use the packed hour*100+minute form, with constants as defaults on first
        // run.
        timeStart = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_START_TIME, BoosterConstant.BATTERY_SCHEDULE.BATTERY_TIME_IN_DEFAULT);
        timeStop = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_STOP_TIME, BoosterConstant.BATTERY_SCHEDULE.BATTERY_TIME_OUT_DEFAULT);
        // For example 1530 gives timeFormat(15, 30), shown as "15:30".
        tvStartTime.setText(timeFormat(timeStart / 100, timeStart % 100));
        tvStopTime.setText(timeFormat(timeStop / 100, timeStop % 100));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks act only while the schedule is switched on, except the back button, which
            // always finishes. This adds to the clickable flags set in setSwitchColor.
            if (swOnOff.isChecked() || v.getId() == R.id.activity_battery_schedule_bt_up) {
                switch (v.getId()) {
                    case R.id.activity_battery_schedule_start_time_container:
                        int hourStart = timeStart / 100;
                        int minuteStart = timeStart % 100;
                        // Avoids stacking a second picker on top of one already showing.
                        if (mTimePicker != null && mTimePicker.isShowing()) {
                            // already showing...
                        } else {
                            mTimePicker = new TimePickerDialog(BatteryScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    // The final true below makes a 24-hour picker. Picking 7:05
                                    // stores 705 and shows "07:05".
                                    timeStart = hour * 100 + minute;
                                    tvStartTime.setText(timeFormat(hour, minute));
                                    sharedPreferenceUtils.setInt(SharedPreferenceUtils.BATERY_START_TIME, timeStart);
                                    // Rescheduling both alarms is always correct here, because
                                    // this click path runs only while the switch is on.
                                    restartAlarm();
                                }
                            }, hourStart, minuteStart, true);
                            mTimePicker.setTitle(getString(R.string.battery_schedule_select_time));
                            mTimePicker.show();
                        }
                        break;
                    case R.id.activity_battery_schedule_stop_time_container:
                        int hourStop = timeStop / 100;
                        int minuteStop = timeStop % 100;
                        if (mTimePicker != null && mTimePicker.isShowing()) {
                            // already showing...
                        } else {
                            mTimePicker = new TimePickerDialog(BatteryScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {
                                    timeStop = hour * 100 + minute;
                                    tvStopTime.setText(timeFormat(hour, minute));
                                    sharedPreferenceUtils.setInt(SharedPreferenceUtils.BATERY_STOP_TIME, timeStop);
                                    restartAlarm();
                                }
                            }, hourStop, minuteStop, true);
                            mTimePicker.setTitle(getString(R.string.battery_schedule_select_time));
                            mTimePicker.show();
                        }
                        break;

                    // The flag must be set before showing, since the reused dialog decides the
                    // target row when an item is clicked.
                    case R.id.activity_battery_out_schedule_container:
                        isSelectStartMode = false;
                        showDialogSelectMode();
                        break;

                    case R.id.activity_battery_schedule_container:
                        isSelectStartMode = true;
                        showDialogSelectMode();
                        break;

                    case R.id.activity_battery_schedule_bt_up:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }
    };


    protected void showDialogSelectMode() {
        // The dialog is built once and then only shown again. Its listener reads isSelectStartMode
        // at click time, so reuse still routes each choice to the right row.
        if (selectModeDialog == null) {
            selectModeDialog = new Dialog(this);
            selectModeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectModeDialog.setContentView(R.layout.dialog_screen_timeout);
            selectModeDialog.setCanceledOnTouchOutside(true);
            selectModeDialog.setCancelable(true);

            TextView title = (TextView) selectModeDialog.findViewById(R.id.dialog_screen_tv_title);
            title.setText(getString(R.string.select_mode));
            ListView lvModeList = (ListView) selectModeDialog.findViewById(R.id.dialog_screen_timeout_listview);

            lvModeList.setAdapter(new ArrayAdapter<String>(BatteryScheduleActivity.this, R.layout.item_screen_timeout, R.id.item_screen_timeout_textview, arrayModeNames));

            lvModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isSelectStartMode) {
                        // Saves the mode id, not the position, so initData can find it by id on
                        // the next launch.
                        sharedPreferenceUtils.setInt(SharedPreferenceUtils.BATERY_MODE_IN_TIME_ID, batteryModes.get(position).getId());
                        tvInScheduleSecond.setText(arrayModeNames.get(position));
                        indexModeStart = position;
                    } else {
                        sharedPreferenceUtils.setInt(SharedPreferenceUtils.BATERY_MODE_OUT_TIME_ID, batteryModes.get(position).getId());
                        tvOutScheduleSecond.setText(arrayModeNames.get(position));
                        indexModeStop = position;
                    }
                    // Reschedules with the updated index before closing the dialog.
                    restartAlarm();
                    selectModeDialog.dismiss();
                }
            });
            selectModeDialog.show();

        } else {
            selectModeDialog.show();
        }
    }

    private String timeFormat(int hour, int minute) {
        // Zero-pads both parts: (9, 5) becomes "09:05".
        return String.format("%02d:%02d", hour, minute);
    }


    /**
     * Finds the mode whose name equals the localized super-saving string and returns its id. If no
     * name matches, it returns the default in-mode id.
     */
    public int getModeSuperId() {
        for (int i = 0; i < batteryModes.size(); i++) {
            if (batteryModes.get(i).getName().equals(getString(R.string.battery_mode_super_saving))) {
                return batteryModes.get(i).getId();
            }
        }
        return BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_IN_ID_DEFAULT;
    }

    /**
     * Same name lookup for the localized normal mode, falling back to the default out-mode id.
     */
    public int getModeNormalId() {
        for (int i = 0; i < batteryModes.size(); i++) {
            if (batteryModes.get(i).getName().equals(getString(R.string.battery_mode_normal))) {
                return batteryModes.get(i).getId();
            }
        }
        return BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_OUT_ID_DEFAULT;
    }

    public void initData() {
        // Stored ids, defaulting to the same constants the switch listener uses.
        int modeInLocal = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_IN_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_IN_ID_DEFAULT);
        int modeOutLocal = sharedPreferenceUtils.getInt(SharedPreferenceUtils.BATERY_MODE_OUT_TIME_ID, BoosterConstant.BATTERY_SCHEDULE.BATTERY_MODE_OUT_ID_DEFAULT);

        // Linear search for the first mode with the stored id. With no match, the index keeps its
        // field default and the text view keeps the layout's text.
        for (int i = 0; i < batteryModes.size(); i++) {
            BatteryMode mode = batteryModes.get(i);
            if (modeInLocal == mode.getId()) {
                indexModeStart = i;
                tvInScheduleSecond.setText(mode.getName());
                break;
            }
        }

        for (int i = 0; i < batteryModes.size(); i++) {
            BatteryMode mode = batteryModes.get(i);
            if (modeOutLocal == mode.getId()) {
                indexModeStop = i;
                tvOutScheduleSecond.setText(mode.getName());
                break;
            }
        }
    }


    /**
     * Toggles the enabled state of every schedule label and the clickability of the four rows
     * together, so the whole schedule reads as off when unchecked.
     */
    private void setSwitchColor(boolean isChecked) {
        tvStartTimeTitle.setEnabled(isChecked);
        tvStopTimeTitle.setEnabled(isChecked);
        tvStartTime.setEnabled(isChecked);
        tvStopTime.setEnabled(isChecked);
        tvInScheduleFirst.setEnabled(isChecked);
        tvInScheduleSecond.setEnabled(isChecked);
        tvOutScheduleFirst.setEnabled(isChecked);
        tvOutScheduleSecond.setEnabled(isChecked);
        rlStartTime.setClickable(isChecked);
        rlStopTime.setClickable(isChecked);
        rlInSchedule.setClickable(isChecked);
        rlOutSchedule.setClickable(isChecked);
    }

    /**
     * Uses the in-memory times and indices, which match preferences because every change writes
     * both before calling here.
     */
    private void restartAlarm() {
        alarm.startAlarmInTime(BatteryScheduleActivity.this, timeStart, batteryModes.get(indexModeStart).getId());
        alarm.startAlarmOutTime(BatteryScheduleActivity.this, timeStop, batteryModes.get(indexModeStop).getId());
    }
}
