/*
 * Shows a form for creating or editing a BatteryMode and saves it through BatteryModeDBAdapter.
 * onCreate picks the mode object from the launching intent, opens the adapter and calls
 * initLayout. initLayout copies the object's fields into the views and wires the change listeners
 * only when the mode is editable or being added. Those listeners write each change straight back
 * into the shared batteryMode field, so the save button persists the object as the listeners left
 * it: an insert after name checks in ADD_MODE, an update otherwise. Three parallel timeout arrays
 * map a list index to a label, a short label and a millisecond value.
 */
package com.lorvono.booster.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.database.BatteryModeDBAdapter;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.util.BoosterConstant;
import com.google.gson.Gson;

@SuppressLint("CutPasteId")
public class BatteryAddModeActivity extends BoosterBaseActivity {
	private static final String TAG = BatteryAddModeActivity.class.getName();
	/** INPUT */
	private BatteryMode batteryMode;
	/**
	 * Read from the intent extra, defaulting to ADD_MODE; it chooses the title, whether the form
	 * accepts edits and whether save inserts or updates.
	 */
	private int addMode;

	// DATABASE
	private BatteryModeDBAdapter batteryModeDBAdapter;

	// DIALOG
	private Dialog selectTimeoutDialog;

	// LAYOUT
	private LinearLayout llButtonContainer;
	private CheckBox cbBrightnessAuto;
	private CheckBox cbBrightnessExpand;
	private FrameLayout flBrightnessControl;
	private ToggleButton tbWifiSwitch;
	private ToggleButton tbBluetoothSwitch;
	private ToggleButton tbDataSwitch;
	private ToggleButton tbAutoSyncSwitch;
	private ToggleButton tbVibrateSwitch;
	private SeekBar sbBrightnessLevel;
	private EditText etName;

	private Button btSave;
	private Button btCancel;

	private TextView tvTitle;
	private TextView tvNameStatus;
	private TextView tvBrightnessFirst;
	private TextView tvBrightnessSecond;
	private TextView tvScreenTimeoutFirst;
	private TextView tvScreenTimeoutSecond;
	private TextView tvWifiFirst;
	private TextView tvBluetoothFirst;
	private TextView tvDataFirst;
	private TextView tvAutosyncFirst;
	private TextView tvVibrateFirst;
	private RelativeLayout rlNameContainer;

	// PARAMETER
	private static final String[] timeoutLabels = new String[] { "15 seconds",
			"30 seconds", "1 minute", "2 minutes", "5 minutes", "10 minutes", };

	private static final String[] timeoutShortLabels = new String[] { "15s",
			"30s", "1m", "2m", "5m", "10m", };

	/**
	 * Index-aligned with timeoutLabels and timeoutShortLabels, so index i means the same timeout
	 * in all three arrays; adding an option needs an entry in each.
	 */
	private static final int[] timeoutMillis = new int[] { 15000, 30000,
			1 * 60000, 2 * 60000, 5 * 60000, 10 * 60000, };

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_add_mode);

		Intent intent = getIntent();
		if (intent != null) {
			addMode = intent.getIntExtra(BoosterConstant.IntentExtra.ADD_MODE, BoosterConstant.AddMode.ADD_MODE);
			// Only EDIT_MODE reads the mode from the intent; any other value, including the
			// default ADD_MODE, starts from a fresh BatteryMode.
			if (addMode == BoosterConstant.AddMode.EDIT_MODE) {
				// In EDIT_MODE the caller must supply the BATTERY_MODE extra, because every later
				// step reads batteryMode without a null check.
				batteryMode = (BatteryMode) intent
						.getSerializableExtra(BoosterConstant.IntentExtra.BATTERY_MODE);
			} else {
				batteryMode = new BatteryMode();
			}
		} else {
			batteryMode = new BatteryMode();
		}
		Log.d(TAG, new Gson().toJson(batteryMode));

		// DATABASE
		batteryModeDBAdapter = new BatteryModeDBAdapter(this);
		// Opened before initLayout because the name TextWatcher and the save handler query it;
		// onDestroy closes it.
		batteryModeDBAdapter.open();

		initLayout();

		((ImageView) findViewById(R.id.activity_battery_add_mode_bt_up))
				.setColorFilter(getResources().getColor(R.color.dark_icon_color),
						PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Needs batteryMode and batteryModeDBAdapter already set, since both are read here; view
	 * binding comes first because everything below uses the fields.
	 */
	public void initLayout() {
		tvTitle = (TextView) findViewById(R.id.activity_add_mode_tv_title);
		rlNameContainer = (RelativeLayout) findViewById(R.id.activity_add_mode_name_container);
		etName = (EditText) findViewById(R.id.activity_add_mode_et_name);
		tvNameStatus = (TextView) findViewById(R.id.activity_add_mode_tv_name_status);
		tvBrightnessSecond = (TextView) findViewById(R.id.activity_add_mode_brightness_tv_second);
		tvScreenTimeoutSecond = (TextView) findViewById(R.id.activity_add_mode_screen_timeout_tv_second);
		sbBrightnessLevel = (SeekBar) findViewById(R.id.activity_add_mode_brightness_sb_level);
		cbBrightnessExpand = (CheckBox) findViewById(R.id.activity_add_mode_brightness_cb_expand);
		cbBrightnessAuto = (CheckBox) findViewById(R.id.activity_add_mode_brightness_cb_auto);

		flBrightnessControl = (FrameLayout) findViewById(R.id.activity_add_mode_brightness_change_container);
		// The brightness slider panel starts collapsed; a click on the brightness row toggles it
		// together with cbBrightnessExpand.
		flBrightnessControl.setVisibility(View.GONE);

		tbWifiSwitch = (ToggleButton) findViewById(R.id.activity_add_mode_wifi_cb_expand);
		tbBluetoothSwitch = (ToggleButton) findViewById(R.id.activity_add_mode_bluetooth_cb_expand);
		tbDataSwitch = (ToggleButton) findViewById(R.id.activity_add_mode_data_cb_expand);
		tbAutoSyncSwitch = (ToggleButton) findViewById(R.id.activity_add_mode_autosync_cb_expand);
		tbVibrateSwitch = (ToggleButton) findViewById(R.id.activity_add_mode_vibrate_cb_expand);
		tvBrightnessFirst = (TextView) findViewById(R.id.activity_add_mode_brightness_tv_first);
		tvScreenTimeoutFirst = (TextView) findViewById(R.id.activity_add_mode_screen_timeout_tv_first);
		tvWifiFirst = (TextView) findViewById(R.id.activity_add_mode_wifi_tv_first);
		tvBluetoothFirst = (TextView) findViewById(R.id.activity_add_mode_bluetooth_tv_first);
		tvDataFirst = (TextView) findViewById(R.id.activity_add_mode_data_tv_first);
		tvAutosyncFirst = (TextView) findViewById(R.id.activity_add_mode_autosync_tv_first);
		tvVibrateFirst = (TextView) findViewById(R.id.activity_add_mode_vibrate_tv_first);

		// Views are seeded before any change listener is attached, so these setChecked and
		// setProgress calls do not write back into batteryMode.
		cbBrightnessAuto.setChecked(batteryMode.isBrightnessAuto());
		sbBrightnessLevel.setProgress(batteryMode.getBrightnessLevel());
		tbWifiSwitch.setChecked(batteryMode.isWifi());
		tbBluetoothSwitch.setChecked(batteryMode.isBluetooth());
		tbDataSwitch.setChecked(batteryMode.isData());
		tbAutoSyncSwitch.setChecked(batteryMode.isAutosync());
		tbVibrateSwitch.setChecked(batteryMode.isVibrate());

		llButtonContainer = (LinearLayout) findViewById(R.id.activity_battery_add_mode_button_container);
		btSave = (Button) findViewById(R.id.activity_battery_add_mode_button_save);
		btCancel = (Button) findViewById(R.id.activity_battery_add_mode_button_cancel);

		((RelativeLayout) findViewById(R.id.activity_add_mode_brightness_container))
				.setOnClickListener(onClickListener);
		((ImageButton) findViewById(R.id.activity_battery_add_mode_bt_up))
				.setOnClickListener(onClickListener);

		// ADD_MODE shows the add title; otherwise an editable mode shows the edit title and a
		// read-only one shows its own name.
		if (addMode == BoosterConstant.AddMode.ADD_MODE) {
			tvTitle.setText(getString(R.string.add_mode));
		} else {
			if (batteryMode.isEditable()) {
				tvTitle.setText(getString(R.string.edit_mode));
			} else {
				tvTitle.setText(batteryMode.getName());
			}
		}

		if (batteryMode.isBrightnessAuto()) {
			tvBrightnessSecond.setText(getString(R.string.str_auto));
		} else {
			// Integer percentage of the slider range, e.g. progress 50 with max 200 gives 5000 /
			// 200 = 25%; unlike the listener below, this initial label shows 0% and 100% at the
			// ends instead of the minimum and maximum strings.
			tvBrightnessSecond.setText((sbBrightnessLevel.getProgress() * 100)
					/ sbBrightnessLevel.getMax() + "%");
		}
		// Unknown timeout values fall back to the first label; see timeToString.
		tvScreenTimeoutSecond.setText(timeToString(batteryMode.getScreenTimeout()));

		sbBrightnessLevel
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The level is stored only when the drag ends, while onProgressChanged
						// only refreshes the label.
						batteryMode.setBrightnessLevel(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Endpoints show the maximum and minimum strings instead of 100% and 0%.
						if (sbBrightnessLevel.getProgress() == sbBrightnessLevel
								.getMax()) {
							tvBrightnessSecond
									.setText(getString(R.string.maximum));
						} else if (sbBrightnessLevel.getProgress() == 0) {
							tvBrightnessSecond
									.setText(getString(R.string.minimum));
						} else {
							tvBrightnessSecond
									.setText((progress * 100)
											/ sbBrightnessLevel.getMax() + "%");
						}
					}
				});

		// Edit mode
		if (batteryMode.isEditable() || addMode == BoosterConstant.AddMode.ADD_MODE) {
			// Save and cancel, the name field and the row click handlers are set up only in this
			// branch, so a read-only mode still allows only the brightness-panel toggle and the up
			// button wired above.
			llButtonContainer.setVisibility(View.VISIBLE);
			rlNameContainer.setVisibility(View.VISIBLE);
			// Filled before the TextWatcher is added, so the initial name is not validated.
			etName.setText(batteryMode.getName());

			btSave.setOnClickListener(onClickListener);
			btCancel.setOnClickListener(onClickListener);

			((RelativeLayout) findViewById(R.id.activity_add_mode_screen_timeout_container))
					.setOnClickListener(onClickListener);
			((RelativeLayout) findViewById(R.id.activity_add_mode_wifi_container))
					.setOnClickListener(onClickListener);
			((RelativeLayout) findViewById(R.id.activity_add_mode_bluetooth_container))
					.setOnClickListener(onClickListener);
			((RelativeLayout) findViewById(R.id.activity_add_mode_data_container))
					.setOnClickListener(onClickListener);
			((RelativeLayout) findViewById(R.id.activity_add_mode_autosync_container))
					.setOnClickListener(onClickListener);
			((RelativeLayout) findViewById(R.id.activity_add_mode_vibrate_container))
					.setOnClickListener(onClickListener);

			cbBrightnessAuto
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Writes the flag straight into batteryMode and locks the slider while
							// auto is on; turning auto off rebuilds the label from the current
							// slider position.
							batteryMode.setBrightnessAuto(isChecked);

							sbBrightnessLevel.setEnabled(!isChecked);
							if (isChecked) {

								tvBrightnessSecond
										.setText(getString(R.string.str_auto));
							} else {
								if (sbBrightnessLevel.getProgress() == sbBrightnessLevel
										.getMax()) {
									tvBrightnessSecond
											.setText(getString(R.string.maximum));
								} else if (sbBrightnessLevel.getProgress() == 0) {
									tvBrightnessSecond
											.setText(getString(R.string.minimum));
								} else {
									tvBrightnessSecond
											.setText((sbBrightnessLevel.getProgress() * 100)
													/ sbBrightnessLevel
															.getMax() + "%");
								}
							}
						}
					});

			cbBrightnessAuto.setClickable(true);
			// Matches the slider's enabled state to the seeded checkbox, since the listener above
			// only fires on later changes.
			sbBrightnessLevel.setEnabled(!cbBrightnessAuto.isChecked());

			etName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Only shows or hides tvNameStatus on each keystroke; it blocks nothing, and
					// save repeats the checks itself in ADD_MODE.
					if (s.toString().equals("")) {
						tvNameStatus.setVisibility(View.VISIBLE);
						tvNameStatus.setText(getString(R.string.notice_name_null));
					} else if (batteryModeDBAdapter
							.isExistBatteryModeName(s.toString())) {
						tvNameStatus.setVisibility(View.VISIBLE);
						tvNameStatus
								.setText(getString(R.string.notice_name_exist));
					} else {
						tvNameStatus.setVisibility(View.GONE);
						tvNameStatus.setText("");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		} else {
			// Can't edit mode
			rlNameContainer.setVisibility(View.GONE);
			llButtonContainer.setVisibility(View.GONE);

			// The auto checkbox ignores taps and the slider is disabled, so a read-only mode's
			// brightness cannot change here.
			cbBrightnessAuto.setClickable(false);
			sbBrightnessLevel.setEnabled(false);
		}

		// Labels follow isEditable() alone, independent of addMode.
		setTextViewEnable(batteryMode.isEditable());
	}

	/**
	 * Builds the dialog once and caches it in selectTimeoutDialog, so later calls just show it
	 * again. Picking row i shows timeoutLabels[i] and stores timeoutMillis[i]; for example, row 2
	 * gives "1 minute" and 60000.
	 */
	protected void showDialogSelectScreenTimeout() {
		if (selectTimeoutDialog == null) {
			selectTimeoutDialog = new Dialog(this);
			selectTimeoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			selectTimeoutDialog.setContentView(R.layout.dialog_screen_timeout);
			selectTimeoutDialog.setCanceledOnTouchOutside(true);
			selectTimeoutDialog.setCancelable(true);
			ListView lv = (ListView) selectTimeoutDialog
					.findViewById(R.id.dialog_screen_timeout_listview);
			ArrayAdapter<String> timeoutAdapter = new ArrayAdapter<String>(
					this,
					R.layout.item_screen_timeout,
					R.id.item_screen_timeout_textview, timeoutLabels);
			lv.setAdapter(timeoutAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "onItemClick");
					tvScreenTimeoutSecond.setText(timeoutLabels[position]);
					batteryMode.setScreenTimeout(timeoutMillis[position]);
					selectTimeoutDialog.dismiss();
				}
			});
			selectTimeoutDialog.show();
		} else {
			selectTimeoutDialog.show();
		}
	}

	/**
	 * Looks for an exact millisecond match in timeoutMillis; any value not listed, such as 45000,
	 * falls back to "15 seconds".
	 */
	private String timeToString(int time) {
		for (int i = 0; i < timeoutMillis.length; i++) {
			if (time == timeoutMillis[i]) {
				return timeoutLabels[i];
			}
		}
		return timeoutLabels[0];
	}

	/**
	 * Static counterpart of timeToString that returns the short label and can be called without an
	 * activity instance; unmatched values fall back to "15s".
	 */
	public static String timeToStringShort(int time) {
		for (int i = 0; i < timeoutMillis.length; i++) {
			if (time == timeoutMillis[i]) {
				return timeoutShortLabels[i];
			}
		}
		return timeoutShortLabels[0];
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter opened in onCreate.
		batteryModeDBAdapter.close();
		batteryModeDBAdapter.closeDBHelper();
		super.onDestroy();
	}

	/**
	 * Greys or enables only the row labels; the clickability of the controls is set separately in
	 * initLayout.
	 */
	private void setTextViewEnable(boolean enable) {
		tvBrightnessFirst.setEnabled(enable);
		tvBrightnessSecond.setEnabled(enable);
		tvScreenTimeoutFirst.setEnabled(enable);
		tvScreenTimeoutSecond.setEnabled(enable);
		tvWifiFirst.setEnabled(enable);
		tvBluetoothFirst.setEnabled(enable);
		tvDataFirst.setEnabled(enable);
		tvAutosyncFirst.setEnabled(enable);
		tvVibrateFirst.setEnabled(enable);
	}

	private void setImageLevel(ImageView image, int level){
		image.setImageLevel(level);
		if (level == 0){
			image.getDrawable().setColorFilter(Color.parseColor("#D6E3E6"), PorterDuff.Mode.MULTIPLY);
		}else {
			image.getDrawable().setColorFilter(Color.parseColor("#00BBC2"), PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * One listener shared by every clickable view, dispatched on view id. Each toggle row flips
	 * its switch first and then copies the switch's new state into batteryMode, which keeps the
	 * view and the model in step.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.activity_battery_add_mode_bt_up:
					finish();
					break;
				case R.id.activity_battery_add_mode_button_cancel:
					finish();
					break;
				case R.id.activity_battery_add_mode_button_save:
					Log.d(TAG, new Gson().toJson(batteryMode));
					// ADD_MODE checks the name again: an empty name or one the adapter reports as
					// existing shows the status text and keeps the screen open, and only a name
					// that passes is set, inserted and closes the activity.
					if (addMode == BoosterConstant.AddMode.ADD_MODE) {
						// Add mode
						Log.d(TAG, "Save: " + etName.getText().toString());
						// matches("") is true only for the empty string, so a name of only spaces
						// passes this check.
						if (etName.getText().toString().matches("")) {
							tvNameStatus.setVisibility(View.VISIBLE);
							tvNameStatus
									.setText(getString(R.string.notice_name_null));
						} else if (batteryModeDBAdapter
								.isExistBatteryModeName(etName.getText()
										.toString())) {
							tvNameStatus.setVisibility(View.VISIBLE);
							tvNameStatus
									.setText(getString(R.string.notice_name_exist));
						} else {
							batteryMode.setName(etName.getText().toString());
							batteryModeDBAdapter.insertBatteryMode(batteryMode);
							tvNameStatus.setVisibility(View.GONE);
							finish();
						}
					} else {
						// Edit mode
						batteryMode.setName(etName.getText().toString());
						// Any addMode other than ADD_MODE takes this path, which sets the typed
						// name and updates the record without the empty-name or existing-name
						// checks.
						batteryModeDBAdapter.updateBatteryMode(batteryMode);
						finish();
					}
					break;
				/**
				 * Brightness Change
				 */
				case R.id.activity_add_mode_brightness_container:
					// Flips the expand checkbox and the panel together, so the checkbox mirrors
					// whether the slider panel is visible.
					if (cbBrightnessExpand.isChecked()) {
						cbBrightnessExpand.setChecked(false);
						flBrightnessControl.setVisibility(View.GONE);
					} else {
						cbBrightnessExpand.setChecked(true);
						flBrightnessControl.setVisibility(View.VISIBLE);
					}
					break;
				/**
				 * Screen Timeout Change
				 */
				case R.id.activity_add_mode_screen_timeout_container:
					showDialogSelectScreenTimeout();
					break;
				/**
				 * Wifi Change
				 */
				case R.id.activity_add_mode_wifi_container:
					tbWifiSwitch.setChecked(!tbWifiSwitch.isChecked());
					batteryMode.setWifi(tbWifiSwitch.isChecked());
					break;
				/**
				 * Bluetooth Change
				 */
				case R.id.activity_add_mode_bluetooth_container:
					tbBluetoothSwitch
							.setChecked(!tbBluetoothSwitch.isChecked());
					batteryMode.setBluetooth(tbBluetoothSwitch.isChecked());
					break;
				/**
				 * Data Change
				 */
				case R.id.activity_add_mode_data_container:
					tbDataSwitch.setChecked(!tbDataSwitch.isChecked());
					batteryMode.setData(tbDataSwitch.isChecked());
					break;
				/**
				 * Autosync Change
				 */
				case R.id.activity_add_mode_autosync_container:
					tbAutoSyncSwitch.setChecked(!tbAutoSyncSwitch.isChecked());
					batteryMode.setAutosync(tbAutoSyncSwitch.isChecked());
					break;
				/**
				 * Vibrate Change
				 */
				case R.id.activity_add_mode_vibrate_container:
					tbVibrateSwitch.setChecked(!tbVibrateSwitch.isChecked());
					batteryMode.setVibrate(tbVibrateSwitch.isChecked());
					break;
				default:
					break;
			}
		}
	};
}
