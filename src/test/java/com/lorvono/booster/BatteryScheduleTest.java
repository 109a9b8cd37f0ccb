/*
 * Robolectric tests for the battery schedule screen and its daily alarms, the broadcast those
 * alarms send, the battery notification service and the notification settings screen. The schedule
 * test goes from the saver screen to the schedule screen, then fires an armed alarm's saved intent
 * by hand so the receiver applies a mode outside any screen. The service tests start the service,
 * feed it battery states through BatterySaverTest.battery and read the inflated foreground
 * notification or the posted reminder. Every test shares the app's preference store through prefs
 * and checks posted notifications through the notification manager shadow.
 */
package com.lorvono.booster;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.cleanwiz.applock.ui.activity.SplashLockActivity;
import com.lorvono.booster.activity.BatteryNotificationService;
import com.lorvono.booster.activity.BatteryScheduleActivity;
import com.lorvono.booster.activity.BatterySaverActivity;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.activity.SettingToolbarActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.receiver.BootCompletedReceiver;
import com.lorvono.booster.util.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lorvono.booster.BatterySaverTest.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Battery schedule and its alarms, the battery notification service and the notification's
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryScheduleTest {
    /**
     * The Robolectric application, used for system services and the content resolver.
     */
    private Application app;
    /**
     * The app preference store read and written by the screens, receivers and service under test.
     */
    private AppPreferencesUtils prefs;
    /**
     * Shadow of the notification manager, used to read notifications by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The alarm receiver applies a mode through the same AsyncTask path as the saver, so its
        // background work must also run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Reads the mode id carried by an alarm's PendingIntent. A missing extra gives 0, so it cannot
     * be mistaken for a real one-based mode id.
     */
    private static int modeId(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("INTENT_EXTRA_BATTERY_MODE_ID", 0);
    }

    @Test
    public void scheduleSwitchArmsTheChosenModesAndTheAlarmAppliesIt() throws Exception {
        // The schedule screen is reached through the saver's schedule button and built from the
        // intent that click started.
        ActivityController<BatterySaverActivity> saver = Robolectric.buildActivity(BatterySaverActivity.class).setup();
        saver.get().findViewById(R.id.activity_battery_bt_schedule).performClick();
        ActivityController<BatteryScheduleActivity> controller = Robolectric.buildActivity(
                BatteryScheduleActivity.class, shadowOf(saver.get()).getNextStartedActivity()).setup();
        BatteryScheduleActivity schedule = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The "mode in schedule" row; it opens the mode choice dialog.
        View in = schedule.findViewById(R.id.activity_battery_schedule_container);

        // Off: the rows do nothing.
        in.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Turning the switch on stores the flag and arms two alarms.
        schedule.findViewById(R.id.activity_battery_schedule_switch).performClick();
        assertTrue(prefs.getBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, false));
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        assertEquals(2, armed.size());
        // The alarms repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get(0).interval);
        // The ids are summed so the order of the two alarms does not matter; the defaults are
        // modes 1 and 2.
        assertEquals(1 + 2, modeId(armed.get(0)) + modeId(armed.get(1)));

        // Custom (id 3) as the mode in schedule re-arms the start alarm with it.
        in.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_timeout_listview);
        // Choice 2 in the mode dialog is Custom, the third seeded mode.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertEquals("Custom", ((TextView) schedule.findViewById(R.id.activity_battery_schedule_tv_second)).getText().toString());
        assertEquals(3, prefs.getInt(SharedPreferenceUtils.BATERY_MODE_IN_TIME_ID, 1));
        armed = alarms.getScheduledAlarms();
        assertEquals(2, armed.size());
        // Picks whichever alarm carries Custom's id as the start alarm.
        ShadowAlarmManager.ScheduledAlarm start = modeId(armed.get(0)) == 3 ? armed.get(0) : armed.get(1);
        // The other alarm still carries mode 2, so only the start alarm changed.
        assertEquals(3 + 2, modeId(armed.get(0)) + modeId(armed.get(1)));

        // The start alarm goes off (the system delivers its broadcast, outside any screen): the
        // receiver reads Custom from the database and applies it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        app.sendBroadcast(shadowOf(start.operation).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        // 15000 ms is Custom's seeded 15s timeout, read from the database by the receiver.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // The receiver also stores the applied mode as the current selection.
        assertEquals(3, prefs.getInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID, 1));
        // Outside a screen, the announcement arrives as notification 1 rather than as a toast.
        Notification activated = notifications.getNotification(1);
        assertEquals("Custom activated", activated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Switched off while auto boost stays on: the boot receiver stays on for auto boost.
        prefs.setBoolean(SettingActivity.AUTO_BOOST_ON, true);
        schedule.findViewById(R.id.activity_battery_schedule_switch).performClick();
        // Reading with a default of true shows that false was actually stored.
        assertFalse(prefs.getBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, true));
        // Switching off cancels both alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The boot receiver is not disabled, since auto boost still needs it.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompletedReceiver.class)));
        controller.pause().stop().destroy();
        saver.pause().stop().destroy();
    }

    @Test
    public void serviceShowsLevelAndTimeLeftWhileThePercentIsOn() {
        // Percent on and reminder off, so only the foreground notification is under test.
        prefs.setBoolean(SettingActivity.BATTERY_PERCENT, true);
        prefs.setBoolean(SettingActivity.FULL_CHARGED_REMIND, false);
        ServiceController<BatteryNotificationService> controller =
                Robolectric.buildService(BatteryNotificationService.class).create().startCommand(0, 1);
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);

        BatteryNotificationService service = controller.get();
        assertEquals(130, shadowOf(service).getLastForegroundNotificationId());
        // The foreground notification's RemoteViews are inflated so their texts and icons can be
        // read.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("50%", ((TextView) shown.findViewById(R.id.text_percent)).getText().toString());
        // The text, trailing space included, is exactly what the service formats for 50 % while
        // discharging.
        assertEquals("11h 41m ", ((TextView) shown.findViewById(R.id.time_left)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_percent).getVisibility());
        // The service keeps running while the percent is on.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // While charging, the time left is the charge estimate and the charging icon shows.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("1h 47m", ((TextView) shown.findViewById(R.id.time_left)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_charging).getVisibility());

        // Its app-lock button opens the separate app-lock program.
        shown.findViewById(R.id.notification_applock).performClick();
        assertEquals(SplashLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Destroying the service ends the test cleanly.
        controller.destroy();
    }

    /**
     * FULL_CHARGED_REMIND is not set here, yet the service stays up with the percent off and the
     * reminder is posted, so the reminder runs under its unset value.
     */
    @Test
    public void fullBatteryWithTheReminderOnIsAnnouncedOnce() {
        prefs.setBoolean(SettingActivity.BATTERY_PERCENT, false);
        ServiceController<BatteryNotificationService> controller =
                Robolectric.buildService(BatteryNotificationService.class).create().startCommand(0, 1);
        // Charging but not full: no reminder.
        battery(95, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(notifications.getNotification(2346));

        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertNotNull(notifications.getNotification(2346));
        // The reminder keeps the service alive even with the percent off.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2346);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        // A second full broadcast does not post it again.
        assertNull(notifications.getNotification(2346));

        // Charging again lets the next full charge remind again.
        battery(99, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertNotNull(notifications.getNotification(2346));
        controller.destroy();
    }

    @Test
    public void serviceStopsWithPercentAndReminderOff() {
        prefs.setBoolean(SettingActivity.BATTERY_PERCENT, false);
        prefs.setBoolean(SettingActivity.FULL_CHARGED_REMIND, false);
        ServiceController<BatteryNotificationService> controller =
                Robolectric.buildService(BatteryNotificationService.class).create().startCommand(0, 1);
        // With both the percent and the reminder off, the service stops itself right after
        // starting.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void notificationSettingsTurnThePercentOnAndOff() {
        // SettingToolbarActivity holds the notification settings.
        ActivityController<SettingToolbarActivity> controller = Robolectric.buildActivity(SettingToolbarActivity.class).setup();
        SettingToolbarActivity screen = controller.get();
        CheckBox percent = screen.findViewById(R.id.setting_battery_percent_checkbox);
        View row = screen.findViewById(R.id.setting_battery_percent_container);
        // The percent option starts unchecked.
        assertFalse(percent.isChecked());

        // Tapping the row toggles the checkbox, stores the preference and starts the service.
        row.performClick();
        assertTrue(percent.isChecked());
        assertTrue(prefs.getBoolean(SettingActivity.BATTERY_PERCENT, false));
        assertEquals(BatteryNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second tap clears the preference and stops the same service.
        row.performClick();
        assertFalse(percent.isChecked());
        assertFalse(prefs.getBoolean(SettingActivity.BATTERY_PERCENT, true));
        assertEquals(BatteryNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With the percent off, its first label is shown disabled.
        assertFalse(screen.findViewById(R.id.setting_battery_percent_tv_first).isEnabled());
        controller.pause().stop().destroy();
    }
}
