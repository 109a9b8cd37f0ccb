/*
 * Drives the battery-saver mode list, where each row shows a mode's name, screen timeout and icons
 * for brightness, wifi, bluetooth, data, sync and vibrate. The adapter keeps two pieces of row
 * state itself: the selected position, shown by the radio button and passed to the hosting
 * BatterySaverActivity through setBatteryMode, and the single expanded position, whose extra area
 * opens BatteryAddModeActivity. toggleSelect and toggleExpand change that state and call
 * notifyDataSetChanged, so every visible row is rebound against it. Long-pressing an editable,
 * unselected row opens a reused confirmation dialog that asks the activity to delete that
 * position.
 */
package com.lorvono.booster.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.BatteryAddModeActivity;
import com.lorvono.booster.activity.BatterySaverActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.BoosterConstant;
import com.lorvono.booster.util.SharedPreferenceUtils;

import java.util.ArrayList;

public class BatteryModeAdapter extends BaseAdapter {

    private final static String TAG = BatteryModeAdapter.class.getName();
    private BatterySaverActivity batterySaverActivity;
    private ArrayList<BatteryMode> batteryModes;
    private LayoutInflater lInflater;
    private Dialog confirmDeleteDialog;
    /**
     * -1 means no row is expanded; at most one row is expanded at a time.
     */
    private int mExpandedPosition = -1;
    /**
     * Starts at 0, so the first mode shows as selected until the user picks another.
     */
    private int mSelectedPosition = 0;
    /**
     * Position the confirmation dialog will delete; it is written on every long press before the
     * dialog is shown.
     */
    private int indexLongClick = 0;

    private AppPreferencesUtils sharedPreferenceUtils;

    public BatteryModeAdapter(Context ctx, ArrayList<BatteryMode> batteryModes) {
        // The context must be a BatterySaverActivity, since selecting and deleting modes call into
        // it; the cast fails otherwise.
        this.batterySaverActivity = (BatterySaverActivity) ctx;
        this.batteryModes = batteryModes;
        lInflater = (LayoutInflater) batterySaverActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(ctx);
    }

    @Override
    public int getCount() {
        return batteryModes.size();
    }

    @Override
    public Object getItem(int position) {
        return batteryModes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView");
        View view = null;
        ViewHolder holder = null;
        // The ViewHolder stored as the tag caches the child views, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // If it's not recycled, instantiate and initialize
            view = lInflater.inflate(R.layout.item_battery_mode, parent, false);
            holder.rlBatteryModeContainerFirst = (RelativeLayout) view.findViewById(R.id.item_battery_first_container);
            holder.flBatteryModeContainerSecond = (FrameLayout) view.findViewById(R.id.item_battery_second_container);
            holder.cbExpand = (CheckBox) view.findViewById(R.id.item_battery_cb_expand);
            holder.cbSelect = (RadioButton) view.findViewById(R.id.item_battery_cb_radiobutton);
            holder.tvName = (TextView) view.findViewById(R.id.item_battery_tv_name_mode);
            holder.ivBrightness = (ImageView) view.findViewById(R.id.item_battery_cb_brightness);
            holder.tvScreenTimeout = (TextView) view.findViewById(R.id.item_battery_tv_screentimeout);
            holder.tbWifi = (ImageView) view.findViewById(R.id.item_battery_cb_wifi);
            holder.tbBluetooth = (ImageView) view.findViewById(R.id.item_battery_cb_bluetooth);
            holder.tbData = (ImageView) view.findViewById(R.id.item_battery_cb_data);
            holder.tbSync = (ImageView) view.findViewById(R.id.item_battery_cb_sync);
            holder.tbVibrate = (ImageView) view.findViewById(R.id.item_battery_cb_vibrate);
            view.setTag(holder);
        } else {
            // Child view recycled, do not need to instantiate
            // Just update recycled one with new data
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Final copy for the anonymous listeners below, which are replaced on every getView call
        // so they always refer to the current position.
        final ViewHolder ref = holder;
        // OnClickListener to expand second container
        ref.rlBatteryModeContainerFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "OnClickListener rlBatteryModeContainerFirst");
                // The checkbox flips first and toggleExpand reads its new state; e.g. with row 2
                // expanded, tapping row 2 unchecks it and collapses, while tapping row 3 checks it
                // and moves the expansion there.
                ref.cbExpand.setChecked(!ref.cbExpand.isChecked());
                toggleExpand(position, ref.cbExpand.isChecked());
            }
        });

        // Set OnLongClickListener to delete item
        ref.rlBatteryModeContainerFirst.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for the selected or a non-editable mode leaves the long press
                // unconsumed instead of opening the dialog.
                if (mSelectedPosition != position && batteryModes.get(position).isEditable()) {
                    if (batteryModes.get(position).isEditable() &&
                        mSelectedPosition != position) {
                        showConfirmDeleteDialog(batterySaverActivity, position);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        // OnClickListener to open activity BatteryAddModeActivity
        ref.flBatteryModeContainerSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(batterySaverActivity, BatteryAddModeActivity.class);
                intent.putExtra(BoosterConstant.IntentExtra.ADD_MODE, BoosterConstant.AddMode.EDIT_MODE);
                // Opens the editor with this mode, which travels in the Intent as a Serializable.
                intent.putExtra(BoosterConstant.IntentExtra.BATTERY_MODE, batteryModes.get(position));
                batterySaverActivity.startActivity(intent);
            }
        });

        // Check visibility second container
        if (position == mExpandedPosition) {
            ref.flBatteryModeContainerSecond.setVisibility(View.VISIBLE);
        } else {
            ref.flBatteryModeContainerSecond.setVisibility(View.GONE);
            // Collapsed rows also clear the checkbox; otherwise a recycled row that had been
            // expanded would start checked and its first tap would collapse instead of expand.
            ref.cbExpand.setChecked(false);
        }
        
        // Set check radiobutton selected mode
        ref.cbSelect.setOnCheckedChangeListener(null);
        // The change listener was cleared just before, so setting the radio from adapter state
        // here does not feed back into selection on a recycled row.
        if (position == mSelectedPosition) {
            ref.cbSelect.setChecked(true);
        } else {
            ref.cbSelect.setChecked(false);
        }

        
        
        ref.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the move to checked selects; a row becomes unchecked when another row is
                // selected and the list is rebound.
                if (isChecked) {
                    Log.d(TAG, "Select OnCheckedChangeListener " + position);
                    toggleSelect(position);
                    batterySaverActivity.setBatteryMode(batteryModes.get(position));
                }
            }
        });
        // A click on an already-checked radio fires no change event, so this listener still
        // applies the mode; when the click does check it, both listeners run and toggleSelect
        // ignores the repeated position.
        ref.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Select OnClickListener " + position);
                toggleSelect(position);
                batterySaverActivity.setBatteryMode(batteryModes.get(position));
            }
        });

        
        //Set in list item 
        BatteryMode batteryMode = batteryModes.get(position);
        ref.tvName.setText(batteryMode.getName());
        ref.tvScreenTimeout.setText(BatteryAddModeActivity.timeToStringShort(batteryMode.getScreenTimeout()));
        // Each on/off setting maps to image level 1 when on and 0 when off.
        AppUtils.setImageLevel(ref.tbWifi, (batteryMode.isWifi()) ? 1 : 0);
        AppUtils.setImageLevel(ref.tbBluetooth, (batteryMode.isBluetooth()) ? 1 : 0);
        AppUtils.setImageLevel(ref.tbData, (batteryMode.isData()) ? 1 : 0);
        AppUtils.setImageLevel(ref.tbSync, (batteryMode.isAutosync()) ? 1 : 0);
        AppUtils.setImageLevel(ref.tbVibrate, (batteryMode.isVibrate()) ? 1 : 0);
        //set icon brightness
        if (batteryMode.isBrightnessAuto()) {
            // Brightness maps to four icon levels: automatic is 3, a manual level of 255 is 2, 0
            // is 0 and anything between is 1, so a manual level of 128 shows level 1.
            AppUtils.setImageLevel(ref.ivBrightness, 3);
        } else if (batteryMode.getBrightnessLevel() == 255) {
            AppUtils.setImageLevel(ref.ivBrightness, 2);
        } else if (batteryMode.getBrightnessLevel() == 0) {
            AppUtils.setImageLevel(ref.ivBrightness, 0);
        } else {
            AppUtils.setImageLevel(ref.ivBrightness, 1);
        }
        
        return view;
    }

    /**
     * Show dialog before deleting mode
     */
    protected void showConfirmDeleteDialog(final BatterySaverActivity context, int position) {
        Log.d(TAG, "showConfirmDeleteDialog " + position + " " + batteryModes.get(position).getName());
        // Kept in a field rather than captured, because the dialog and its listeners are created
        // once and reused for every later long press.
        indexLongClick = position;
        // Built on first use only; the OK listener reads indexLongClick when tapped, so it deletes
        // the row long-pressed most recently, always through the activity passed on that first
        // call.
        if (confirmDeleteDialog == null) {
            confirmDeleteDialog = new Dialog(context);
            confirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDeleteDialog.setContentView(R.layout.dialog_confirm);
            // A tap outside the dialog or the back key dismisses it without deleting.
            confirmDeleteDialog.setCanceledOnTouchOutside(true);
            confirmDeleteDialog.setCancelable(true);
            TextView dialogCancelButton = (TextView) confirmDeleteDialog.findViewById(R.id.dialog_confirm_dialog_bt_cancel);
            TextView dialogOKButton = (TextView) confirmDeleteDialog.findViewById(R.id.dialog_confirm_dialog_bt_ok);
            dialogOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.deleteMode(indexLongClick);
                    confirmDeleteDialog.dismiss();
                }
            });
            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteDialog.dismiss();
                }
            });
            confirmDeleteDialog.show();
        } else {
            confirmDeleteDialog.show();
        }
    }

    // BatteryMode by position
    BatteryMode getBatteryMode(int position) {
        return ((BatteryMode) getItem(position));
    }

    /**
     * Toggle select mode for item
     */
    public void toggleSelect(int position) {
        Log.d(TAG, "Toggle select: " + position);
        // Selecting the current row does nothing; otherwise the whole list is rebound so the old
        // radio unchecks and the new one checks.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Toggle expand mode for item
     */
    public void toggleExpand(int position, boolean expand) {
        // Expanding a different row replaces the previous one; any other call, whether a collapse
        // or an expand of the row already open, clears the expansion to -1.
        if (expand && position != mExpandedPosition) {
            mExpandedPosition = position;
            notifyDataSetChanged();
        } else {
            mExpandedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Child views of one row, cached on that row through setTag and reused whenever the row is
     * recycled.
     */
    public class ViewHolder {
        private RelativeLayout rlBatteryModeContainerFirst;
        private FrameLayout flBatteryModeContainerSecond;
        private CheckBox cbExpand;
        private RadioButton cbSelect;
        private TextView tvName;
        private ImageView ivBrightness;
        private TextView tvScreenTimeout;
        private ImageView tbWifi;
        private ImageView tbBluetooth;
        private ImageView tbData;
        private ImageView tbSync;
        private ImageView tbVibrate;
    }

}
