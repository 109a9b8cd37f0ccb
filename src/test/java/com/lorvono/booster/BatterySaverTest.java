/*
 * Robolectric tests for the battery saver list and its mode editor, driven only through views,
 * clicks, system settings and stored preferences. setUp makes the AsyncTask that applies a mode
 * run its background work inline, so a radio click needs one main-looper idle before its effects
 * can be checked. The helpers share that looper: openSaver, row and battery each idle it, and
 * openEditor takes the intent the list started and builds the editor from it. Preferences and the
 * mode store outlive an activity instance inside a test, so later steps in a test depend on
 * earlier ones.
 */
package com.lorvono.booster;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.BatteryAddModeActivity;
import com.lorvono.booster.activity.BatterySaverActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.BatteryMode;
import com.lorvono.booster.util.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.lorvono.booster.BoostTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Battery saver screen: seeded modes, applying a mode, the battery header, adding, editing and
 * deleting modes.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    /**
     * The Robolectric application, used for system services, the content resolver and the app's
     * preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Applying a mode runs in an AsyncTask: run its background part at once, its result on
        // the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the saver through its full start-up, then drains the main looper so work posted
     * during start-up, such as filling the list, has finished before any assertion.
     */
    private ActivityController<BatterySaverActivity> openSaver() {
        ActivityController<BatterySaverActivity> saver = Robolectric.buildActivity(BatterySaverActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return saver;
    }

    /**
     * The mode list; its adapter items are BatteryMode objects in list order.
     */
    private static ListView list(BatterySaverActivity saver) {
        return saver.findViewById(R.id.activity_battery_listview);
    }

    /**
     * Idles before reading so pending layout or adapter changes show up in the children.
     * getChildAt counts only laid-out children, so the adapter position is shifted by the first
     * visible position: with the list unscrolled, position 2 is child 2. An unlaid-out position
     * gives null.
     */
    private static View row(BatterySaverActivity saver, int position) {
        shadowOf(getMainLooper()).idle();
        ListView lv = list(saver);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /**
     * Package-visible and static so BatteryScheduleTest can reuse it. The scale is fixed at 100,
     * so level reads as a percent. The broadcast is sticky, so a receiver registered later still
     * gets the last value, and the idle delivers it to receivers already registered.
     */
    static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the editor the way the row's details panel does, for the mode at position. */
    private ActivityController<BatteryAddModeActivity> openEditor(BatterySaverActivity saver, int position) {
        // The first click on the summary expands the row's details panel; the assertion below
        // confirms it opened before that panel is clicked.
        row(saver, position).findViewById(R.id.item_battery_first_container).performClick();
        View details = row(saver, position).findViewById(R.id.item_battery_second_container);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        // Robolectric only records the started intent, so the editor is built from it by hand,
        // carrying whatever extras identify the mode.
        Intent intent = shadowOf(saver).getNextStartedActivity();
        return Robolectric.buildActivity(BatteryAddModeActivity.class, intent).setup();
    }

    @Test
    public void firstOpenSeedsModesAndSelectingNormalAppliesIt() throws Exception {
        // Wifi starts off so that applying Normal visibly switches it on.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ActivityController<BatterySaverActivity> controller = openSaver();
        BatterySaverActivity saver = controller.get();

        ListView lv = list(saver);
        assertEquals(3, lv.getAdapter().getCount());
        String[] names = {"Super saving", "Normal", "Custom"};
        String[] timeouts = {"15s", "30s", "15s"};
        boolean[] editable = {false, false, true};
        for (int i = 0; i < 3; i++) {
            BatteryMode mode = (BatteryMode) lv.getAdapter().getItem(i);
            // Seeded ids are one-based and follow list order, which is why later code can treat id
            // 2 as Normal and id 3 as Custom.
            assertEquals(i + 1, mode.getId());
            assertEquals(editable[i], mode.isEditable());
            assertEquals(names[i], text(row(saver, i), R.id.item_battery_tv_name_mode));
            assertEquals(timeouts[i], text(row(saver, i), R.id.item_battery_tv_screentimeout));
        }
        // With nothing stored yet the first mode is shown as selected, which matches the default
        // of 1 used when reading the selection.
        assertTrue(((RadioButton) row(saver, 0).findViewById(R.id.item_battery_cb_radiobutton)).isChecked());

        // The click starts the apply task; its result, including the toast and the radio update,
        // only lands after the idle.
        row(saver, 1).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // The 30000 ms value matches the "30s" shown for Normal in the list.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(wifi.isWifiEnabled());
        // Mobile data goes through a hidden method that is gone: that failure is only printed,
        // the rest of the mode is still applied and announced.
        assertEquals("Normal activated", ShadowToast.getTextOfLatestToast());
        // The stored selection is the mode's id, here 2 for Normal.
        assertEquals(2, AppPreferencesUtils.getInstance(app).getInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID, 1));
        assertTrue(((RadioButton) row(saver, 1).findViewById(R.id.item_battery_cb_radiobutton)).isChecked());
        assertFalse(((RadioButton) row(saver, 0).findViewById(R.id.item_battery_cb_radiobutton)).isChecked());

        // Reopening keeps the three modes (no second seeding) and the stored selection.
        controller.pause().stop().destroy();
        // A new activity instance reads the same stored modes and selection.
        controller = openSaver();
        assertEquals(3, list(controller.get()).getAdapter().getCount());
        assertTrue(((RadioButton) row(controller.get(), 1).findViewById(R.id.item_battery_cb_radiobutton)).isChecked());

        // Without write-settings access the system settings stay; the rest is applied.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Selecting Super saving while the write-settings op is refused.
        row(controller.get(), 0).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();
        // These are still Normal's values: the brightness mode and timeout were not written.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // Wifi changed even without the permission, so the parts outside system settings were
        // still applied.
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Super saving activated", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /**
     * The header is driven only by the sticky battery broadcast.
     */
    @Test
    public void headerFollowsTheBatteryBroadcast() {
        ActivityController<BatterySaverActivity> controller = openSaver();
        BatterySaverActivity saver = controller.get();
        View percent = saver.findViewById(R.id.activity_battery_tv_percent_container);
        View charging = saver.findViewById(R.id.activity_battery_iv_battery);

        // While charging, the charging icon replaces the percent container.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("40", text(saver.getWindow().getDecorView(), R.id.activity_battery_tv_percent));
        assertEquals("Charging time left: 1h47m", text(saver.getWindow().getDecorView(), R.id.activity_battery_tv_status));
        assertEquals(View.VISIBLE, charging.getVisibility());
        assertEquals(View.GONE, percent.getVisibility());

        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("About 10h22m left", text(saver.getWindow().getDecorView(), R.id.activity_battery_tv_status));
        // The progress bar tracks the level directly, 50 for level 50 on scale 100.
        assertEquals(50, ((android.widget.ProgressBar) saver.findViewById(R.id.activity_battery_progressbar)).getProgress());
        assertEquals(View.GONE, charging.getVisibility());
        assertEquals(View.VISIBLE, percent.getVisibility());

        // A full status shows a fixed label instead of a time estimate.
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Charged", text(saver.getWindow().getDecorView(), R.id.activity_battery_tv_status));

        // Once paused, the screen no longer listens.
        controller.pause();
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The percent still shows the last value received before the pause, because the 20 %
        // broadcast was not handled.
        assertEquals("100", text(saver.getWindow().getDecorView(), R.id.activity_battery_tv_percent));
        controller.stop().destroy();
    }

    /**
     * Name checks run on save, in order: empty first, then a name already used by a stored mode.
     */
    @Test
    public void addRefusesEmptyAndTakenNamesAndSavesANewOne() {
        ActivityController<BatterySaverActivity> controller = openSaver();
        BatterySaverActivity saver = controller.get();
        // The add button starts the editor without extras for an existing mode, so it opens titled
        // "Add mode".
        saver.findViewById(R.id.activity_battery_button_add).performClick();
        ActivityController<BatteryAddModeActivity> addController =
                Robolectric.buildActivity(BatteryAddModeActivity.class, shadowOf(saver).getNextStartedActivity()).setup();
        BatteryAddModeActivity add = addController.get();
        View root = add.getWindow().getDecorView();
        TextView name = add.findViewById(R.id.activity_add_mode_et_name);
        View save = add.findViewById(R.id.activity_battery_add_mode_button_save);
        assertEquals("Add mode", text(root, R.id.activity_add_mode_tv_title));

        save.performClick();
        assertEquals("Please enter a name", text(root, R.id.activity_add_mode_tv_name_status));
        // A refused save keeps the editor open.
        assertFalse(add.isFinishing());

        // "Normal" matches a seeded mode's name.
        name.setText("Normal");
        save.performClick();
        assertEquals("This name already exists", text(root, R.id.activity_add_mode_tv_name_status));
        assertFalse(add.isFinishing());

        name.setText("Night");
        // Changing the text hides the earlier error before any new save.
        assertEquals(View.GONE, add.findViewById(R.id.activity_add_mode_tv_name_status).getVisibility());
        // Tapping the wifi row switches the new mode's wifi option on.
        add.findViewById(R.id.activity_add_mode_wifi_container).performClick();
        save.performClick();
        // Finishing is the sign that the save passed both checks.
        assertTrue(add.isFinishing());
        addController.pause().stop().destroy();

        // Pause and resume make the list reload from storage, which is how the new mode appears.
        controller.pause().resume();
        ListView lv = list(saver);
        // The new mode is added after the three seeded ones, at position 3.
        assertEquals(4, lv.getAdapter().getCount());
        BatteryMode night = (BatteryMode) lv.getAdapter().getItem(3);
        assertEquals("Night", night.getName());
        assertTrue(night.isWifi());
        // Modes added by the user are editable, unlike the first two seeded ones.
        assertTrue(night.isEditable());
        assertEquals("Night", text(row(saver, 3), R.id.item_battery_tv_name_mode));
        controller.pause().stop().destroy();
    }

    /**
     * Custom (position 2) is editable, so it opens as "Edit mode"; Normal (position 1) opens
     * read-only under its own name.
     */
    @Test
    public void editingCustomKeepsItsTimeoutAndNormalOpensReadOnly() throws Exception {
        ActivityController<BatterySaverActivity> controller = openSaver();
        BatterySaverActivity saver = controller.get();

        ActivityController<BatteryAddModeActivity> editController = openEditor(saver, 2);
        BatteryAddModeActivity edit = editController.get();
        View root = edit.getWindow().getDecorView();
        assertEquals("Edit mode", text(root, R.id.activity_add_mode_tv_title));
        // The editor shows the stored timeout in long form, while the list row shows "15s".
        assertEquals("15 seconds", text(root, R.id.activity_add_mode_screen_timeout_tv_second));
        edit.findViewById(R.id.activity_add_mode_screen_timeout_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.dialog_screen_timeout_listview);
        // performItemClick needs a view, position and id; choice 2 in the timeout dialog is "1
        // minute".
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertEquals("1 minute", text(root, R.id.activity_add_mode_screen_timeout_tv_second));
        // Turns Vibrate on for Custom before saving.
        edit.findViewById(R.id.activity_add_mode_vibrate_container).performClick();
        edit.findViewById(R.id.activity_battery_add_mode_button_save).performClick();
        assertTrue(edit.isFinishing());
        editController.pause().stop().destroy();

        controller.pause().resume();
        // The count stays 3, so the edit replaced Custom instead of adding a new mode.
        assertEquals(3, list(saver).getAdapter().getCount());
        assertEquals("Custom", text(row(saver, 2), R.id.item_battery_tv_name_mode));
        // The new timeout shows in short form in the row.
        assertEquals("1m", text(row(saver, 2), R.id.item_battery_tv_screentimeout));

        // Applying Custom, now with Vibrate on, then Normal, with it off, switches vibrate-when-ringing.
        row(saver, 2).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();
        // Custom now has Vibrate on, so applying it writes 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));
        row(saver, 1).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();
        // Applying Normal writes 0, so Normal has Vibrate off.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));

        ActivityController<BatteryAddModeActivity> viewController = openEditor(saver, 1);
        BatteryAddModeActivity view = viewController.get();
        root = view.getWindow().getDecorView();
        // The read-only editor shows the mode's name as the title and hides the name field and
        // save buttons.
        assertEquals("Normal", text(root, R.id.activity_add_mode_tv_title));
        assertEquals("30 seconds", text(root, R.id.activity_add_mode_screen_timeout_tv_second));
        assertEquals(View.GONE, view.findViewById(R.id.activity_add_mode_name_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.activity_battery_add_mode_button_container).getVisibility());
        // The wifi label is disabled, and tapping the row below leaves the toggle unchanged.
        assertFalse(view.findViewById(R.id.activity_add_mode_wifi_tv_first).isEnabled());
        ToggleButton wifi = view.findViewById(R.id.activity_add_mode_wifi_cb_expand);
        assertTrue(wifi.isChecked());
        view.findViewById(R.id.activity_add_mode_wifi_container).performClick();
        assertTrue(wifi.isChecked());
        // performClick returns false when no click listener ran, so the timeout row has none in
        // read-only mode.
        assertFalse(view.findViewById(R.id.activity_add_mode_screen_timeout_container).performClick());
        viewController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * Deleting needs both an editable mode and one that is not the current selection; otherwise no
     * confirmation dialog is shown.
     */
    @Test
    public void longPressDeletesOnlyAnEditableUnselectedMode() {
        ActivityController<BatterySaverActivity> controller = openSaver();
        BatterySaverActivity saver = controller.get();

        // Read-only Normal: no confirmation.
        row(saver, 1).findViewById(R.id.item_battery_first_container).performLongClick();
        // A null latest dialog means no dialog has been shown at all in this test.
        assertNull(ShadowDialog.getLatestDialog());

        // Custom while it is the selected mode: no confirmation either.
        row(saver, 2).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();
        // Custom is selected now, so the long press is ignored even though Custom is editable.
        row(saver, 2).findViewById(R.id.item_battery_first_container).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Custom once another mode is selected: confirmation, cancel keeps it, OK deletes it.
        row(saver, 0).findViewById(R.id.item_battery_cb_radiobutton).performClick();
        shadowOf(getMainLooper()).idle();
        // With Super saving selected, the same long press asks for confirmation.
        row(saver, 2).findViewById(R.id.item_battery_first_container).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm_dialog_bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and leaves all three modes.
        assertEquals(3, list(saver).getAdapter().getCount());

        row(saver, 2).findViewById(R.id.item_battery_first_container).performLongClick();
        // The same dialog object is reused for the second long press, so its OK button is clicked
        // directly.
        dialog.findViewById(R.id.dialog_confirm_dialog_bt_ok).performClick();
        // The adapter shrinks at once, without a reload.
        assertEquals(2, list(saver).getAdapter().getCount());
        // The selection stays on Super saving after the delete.
        assertTrue(((RadioButton) row(saver, 0).findViewById(R.id.item_battery_cb_radiobutton)).isChecked());

        controller.pause().resume();
        // After a reload the deletion persists and Normal keeps position 1.
        assertEquals(2, list(saver).getAdapter().getCount());
        assertEquals("Normal", ((BatteryMode) list(saver).getAdapter().getItem(1)).getName());
        controller.pause().stop().destroy();
    }
}
