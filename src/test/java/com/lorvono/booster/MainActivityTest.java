/*
 * Robolectric tests for the main screen, each building MainActivity through setup() and closing it
 * with pause, stop and destroy. setUp runs before every test and makes the phone report 4 GB of
 * RAM with 1 GB free, so the RAM readout has fixed numbers to check. It also resets the static
 * premium flag. The tests check the RAM readout, that each feature entry opens its screen, and
 * that two reminder alarms are armed on start. Others check back going through the exit dialog,
 * the VIP dialog answering unpaid, and missing write-settings access opening its system screen
 * through the permission dialog.
 */
package com.lorvono.booster;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AppManagerActivity;
import com.lorvono.booster.activity.BatterySaverActivity;
import com.lorvono.booster.activity.CPUCoolerActivity;
import com.lorvono.booster.activity.CleanUpStartActivity;
import com.lorvono.booster.activity.MainActivity;
import com.lorvono.booster.activity.PhoneBoostActivity;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.dialog.ExitDialog;
import com.lorvono.booster.dialog.PermissionDialog;
import com.lorvono.booster.dialog.VipUpgradeDialog;
import com.lorvono.booster.receiver.RemindBoostReceiver;
import com.lorvono.booster.receiver.RemindCleanReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GB total with 1 GB available gives 3 GB used, which the screen must show as 75% and as
        // "3.0 GB / 4.0 GB".
        memoryInfo.totalMem = 4L * 1024 * 1024 * 1024;
        memoryInfo.availMem = 1L * 1024 * 1024 * 1024;
        // The memory info goes onto the shadow ActivityManager before any activity is built,
        // because the readout is filled in during setup.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // mIsPremium is static, so it is set here before each test instead of relying on whatever
        // value an earlier test left.
        MainActivity.mIsPremium = false;
    }

    @Test
    public void startShowsRamAndOpensEveryFeature() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("75%", ((TextView) activity.findViewById(R.id.main_tv_ram_percent)).getText().toString());
        assertEquals("3.0 GB / 4.0 GB", ((TextView) activity.findViewById(R.id.main_tv_ram_used)).getText().toString());

        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so
        // both must keep the same order and length.
        int[] entries = {R.id.main_phone_boost, R.id.main_junk_clean, R.id.main_cpu_cooler,
                R.id.main_battery_saver, R.id.main_app_manager, R.id.main_setting};
        Class<?>[] screens = {PhoneBoostActivity.class, CleanUpStartActivity.class, CPUCoolerActivity.class,
                BatterySaverActivity.class, AppManagerActivity.class, SettingActivity.class};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop turn checks only
            // the activity its own click started; a click that starts nothing returns null and
            // fails here.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // The start arms the boost and clean reminders.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly two alarms are expected, one for each reminder receiver, so any extra alarm
        // armed during start fails the test.
        assertEquals(2, alarms.getScheduledAlarms().size());
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's operation is a PendingIntent; its shadow gives back the saved Intent,
            // whose component names the receiver the alarm will fire.
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(armed.contains(RemindBoostReceiver.class.getName()));
        assertTrue(armed.contains(RemindCleanReceiver.class.getName()));
        controller.pause().stop().destroy();
    }

    @Test
    public void backAsksThroughExitDialogAndExitFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        // getLatestDialog returns the most recently shown dialog, which here must be the one
        // opened by back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        // Back on its own only shows the dialog; the activity is not finishing until btExit is
        // clicked.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.btExit).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void vipUpgradeGoesToTheStoreWhichAnswersUnpaid() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Running the main looper first lets work posted during setup finish before the VIP entry
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_vip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipUpgradeDialog);
        dialog.findViewById(R.id.btRate).performClick();
        // Idling again delivers the store's reply, which must close the dialog and leave the
        // premium flag false and the VIP entry shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(MainActivity.mIsPremium);
        assertTrue(activity.findViewById(R.id.main_vip).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void missingWriteSettingsAccessOpensItsScreenThroughPermissionDialog() {
        // Setting the WRITE_SETTINGS app-op to MODE_ERRORED for this uid and package makes the
        // access look missing; it must happen before the activity is built, because the permission
        // dialog is shown during setup.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        // Masking the window flags with FLAG_NOT_TOUCHABLE must give 0, meaning the dialog's
        // window accepts touches and its button can be pressed.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        dialog.findViewById(R.id.btRate).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        // The request names this app as a "package:" URI, so the system screen opens on this app's
        // own entry.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }
}
