/*
 * Robolectric tests for the settings screen and for the boot broadcast that restores its alarms
 * and service. launch keeps the controller in a field so tearDown can finish whichever screen is
 * open. click idles the main looper after each press, so work posted by a handler has run before
 * the asserts. Alarms are told apart by the receiver class inside each PendingIntent. Services are
 * checked by popping intents from the shadow application's started and stopped queues. Each test
 * writes and reads the same preferences through the AppPreferencesUtils instance.
 */
package com.lorvono.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.BatteryNotificationService;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.activity.WhitelistActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.receiver.AlarmAutoBoostReceiver;
import com.lorvono.booster.receiver.BatteryModeAlarmReceiver;
import com.lorvono.booster.receiver.BootCompletedReceiver;
import com.lorvono.booster.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Settings screen (job 10) and the boot receiver that restores its settings (job 17). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Preferences the screen reads and writes, used both to seed a state before launch and to
     * check what a click stored.
     */
    private AppPreferencesUtils prefs;
    /**
     * Stays null in a test that never calls launch, which is why tearDown checks it before ending
     * the lifecycle.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks can post work to the main looper; idling runs it so alarms, services and labels
        // are settled before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no component are skipped, which also avoids a null
            // dereference on implicit intents.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = alarmsFor(receiver);
        // Returns the first matching alarm, or null when there is none, so callers can assertNull
        // to prove an alarm was cancelled.
        return found.isEmpty() ? null : found.get(0);
    }

    private Intent nextService(boolean started) {
        ShadowApplication shadowApp = shadowOf(app);
        // Each call removes one intent from the chosen queue and returns null once it is empty, so
        // repeated calls walk the services in the order they were started or stopped.
        return started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService();
    }

    private void assertServiceIntent(Class<?> service, Intent intent) {
        assertNotNull(intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachToggleRowSavesItsSettingAndDimsOrLightsItsLabels() {
        launch();
        // row (or checkbox frame) clicked, preference key, checkbox, first and second label
        Object[][] rows = {
                {R.id.setting_charge_container, SettingActivity.FAST_CHARGE, R.id.setting_charge_checkbox,
                        R.id.setting_charge_tv_first, R.id.setting_charge_tv_second, true},
                {R.id.setting_auto_boost_cb_expand_container, SettingActivity.AUTO_BOOST_ON, R.id.setting_auto_boost_cb_expand,
                        R.id.setting_auto_boost_tv_first, R.id.setting_auto_boost_tv_second, false},
                {R.id.setting_battery_percent_container, SettingActivity.BATTERY_PERCENT, R.id.setting_battery_percent_checkbox,
                        R.id.setting_battery_percent_tv_first, R.id.setting_battery_percent_tv_second, false},
                {R.id.setting_battery_full_reminder_container, SettingActivity.FULL_CHARGED_REMIND, R.id.setting_battery_full_reminder_checkbox,
                        R.id.setting_battery_full_reminder_tv_first, R.id.setting_battery_full_reminder_tv_second, true},
        };
        for (Object[] row : rows) {
            String key = (String) row[1];
            // Each row is clicked twice, and column 5 holds the setting's value before the first
            // click. The charge row starts true, so its first click must give false and its second
            // true again; auto boost starts false, so it gives true then false.
            for (boolean expected : new boolean[]{!(Boolean) row[5], (Boolean) row[5]}) {
                // For auto boost the checkbox frame is clicked, not the row, because the row
                // itself only opens the interval picker.
                click((Integer) row[0]);
                // The default passed is !expected, so a key the click failed to store reads as the
                // wrong value and fails rather than matching by chance.
                assertEquals(key, expected, prefs.getBoolean(key, !expected));
                assertEquals(key, expected, ((CheckBox) activity.findViewById((Integer) row[2])).isChecked());
                // Both labels are enabled exactly when the setting is on and disabled when it is
                // off.
                assertEquals(key, expected, activity.findViewById((Integer) row[3]).isEnabled());
                assertEquals(key, expected, activity.findViewById((Integer) row[4]).isEnabled());
            }
        }
    }

    @Test
    public void autoBoostArmsItsAlarmAndTheIntervalPickerReArmsIt() {
        launch();
        // While auto boost is off the row opens no picker.
        click(R.id.setting_auto_boost_container);
        // No dialog has been shown in this test yet, so null proves the click opened nothing.
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.setting_auto_boost_cb_expand_container);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmAutoBoostReceiver.class);
        // Switching auto boost on arms a repeating alarm at the default of 10 minutes, 600000 ms.
        assertEquals(10 * 60 * 1000L, alarm.interval);

        click(R.id.setting_auto_boost_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_screen_timeout_listview);
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick with position 2 and id 2 picks the third choice, which must re-arm the
        // alarm at 30 minutes, 1800000 ms.
        list.performItemClick(null, 2, 2);
        assertEquals(30 * 60 * 1000L, alarmFor(AlarmAutoBoostReceiver.class).interval);
        // The count stays 1, so the new interval replaces the old alarm instead of adding a second
        // one.
        assertEquals(1, alarms().size());
        // The stored value is the picked position, 2, not a number of minutes.
        assertEquals(2, prefs.getInt(SettingActivity.AUTO_BOOST_TIME, 0));
        assertEquals("Every 30 mins", ((TextView) activity.findViewById(R.id.setting_auto_boost_tv_second)).getText().toString());
        assertFalse(dialog.isShowing());

        click(R.id.setting_auto_boost_cb_expand_container);
        assertNull(alarmFor(AlarmAutoBoostReceiver.class));

        // Switched on in one visit and off in a later one: the later screen cancels that alarm.
        // The battery schedule is on, so the boot receiver stays on for it.
        prefs.setBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, true);
        // Auto boost is switched back on here, in the first visit, so a later screen must cancel
        // an alarm it did not arm itself.
        click(R.id.setting_auto_boost_cb_expand_container);
        assertNotNull(alarmFor(AlarmAutoBoostReceiver.class));
        controller.pause().stop().destroy();
        // launch overwrites controller, so tearDown ends only this second screen; the first was
        // ended just above.
        launch();
        click(R.id.setting_auto_boost_cb_expand_container);
        assertFalse(prefs.getBoolean(SettingActivity.AUTO_BOOST_ON, true));
        assertNull(alarmFor(AlarmAutoBoostReceiver.class));
        // The boot receiver must not be disabled while the battery schedule is on, even with auto
        // boost now off.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, BootCompletedReceiver.class)));
    }

    @Test
    public void floatingBoosterAsksForOverlayPermissionAndRunsTheBubbleWithIt() {
        // Overlay drawing is refused before launch, so turning the floating booster on has to ask
        // for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        ShadowActivity shadow = shadowOf(activity);
        // Empties the queue of started-for-result activities, so the next entry read is the one
        // the click starts.
        while (shadow.getNextStartedActivityForResult() != null) {
            // drop the write-settings request onCreate may make
        }
        click(R.id.setting_floating_button_container);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("Turn on permission to use Floating Booster", ShadowToast.getTextOfLatestToast());
        // The setting is saved as on as soon as the request is sent, before any answer comes back.
        assertTrue(prefs.getBoolean(SettingActivity.FLOATING_BOOSTER_ON, false));

        // Refused: the switch turns back off.
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean(SettingActivity.FLOATING_BOOSTER_ON, true));
        assertFalse(((CheckBox) activity.findViewById(R.id.setting_floating_button_checkbox)).isChecked());
        assertFalse(activity.findViewById(R.id.setting_floating_button_tv_first).isEnabled());

        ShadowSettings.setCanDrawOverlays(true);
        // Clearing the started services leaves only the one the next click starts, so nextService
        // reads the bubble service.
        shadowOf(app).clearStartedServices();
        // With permission granted, clicking the checkbox frame starts the bubble service directly,
        // with no permission request.
        click(R.id.setting_floating_button_checkbox_container);
        assertServiceIntent(FloatingViewService.class, nextService(true));
        assertTrue(prefs.getBoolean(SettingActivity.FLOATING_BOOSTER_ON, false));
        // Clicking the row while the booster is on turns it off and stops the same service.
        click(R.id.setting_floating_button_container);
        assertServiceIntent(FloatingViewService.class, nextService(false));
    }

    @Test
    public void batteryOptionsStartTheServiceAndStopItWhenBothAreOff() {
        launch();
        // The full-charge reminder is on by default, so the service starts with the screen.
        assertServiceIntent(BatteryNotificationService.class, nextService(true));
        click(R.id.setting_battery_full_reminder_container);
        // Turning the full-charge reminder off, with the percent option still off, leaves no
        // battery option on, so the service is stopped.
        assertServiceIntent(BatteryNotificationService.class, nextService(false));
        click(R.id.setting_battery_percent_container);
        // Turning the percent option on starts the service again.
        assertServiceIntent(BatteryNotificationService.class, nextService(true));
        // One option still on keeps the service running.
        click(R.id.setting_battery_full_reminder_container);
        click(R.id.setting_battery_percent_container);
        // The reminder is back on before percent is turned off, so no option is ever fully off and
        // no stop is queued.
        assertNull(nextService(false));
    }

    @Test
    public void linkRowsSendTheirIntentsAndTheWidgetRowOpensItsDialog() {
        launch();
        ShadowActivity shadow = shadowOf(activity);
        // Empties the started-activity queue, so each getNextStartedActivity below reads the
        // intent of the click just before it.
        while (shadow.getNextStartedActivity() != null) {
            // drop the write-settings request onCreate may make
        }
        click(R.id.setting_rate_container);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());

        click(R.id.setting_share_container);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share row wraps its send intent in a chooser; the actual ACTION_SEND intent sits in
        // the chooser's EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        click(R.id.setting_policy_container);
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("http"));

        click(R.id.setting_whitelist_container);
        assertEquals(WhitelistActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(R.id.setting_widget_button_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The widget dialog's OK button must dismiss it.
        dialog.findViewById(R.id.dialog_add_widget_bt_ok).performClick();
        assertFalse(dialog.isShowing());

        click(R.id.setting_bt_up);
        // The up button finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootReArmsTheAlarmsAndStartsTheServices() {
        // These preferences are written before the broadcast, because the boot receiver reads them
        // to decide which alarms and services to restore.
        prefs.setBoolean(SharedPreferenceUtils.BATERY_MODE_SCHEDULE_ONOFF, true);
        prefs.setBoolean(SettingActivity.AUTO_BOOST_ON, true);
        prefs.setInt(SettingActivity.AUTO_BOOST_TIME, 1);
        prefs.setBoolean(SettingActivity.BATTERY_PERCENT, true);
        prefs.setBoolean(SettingActivity.FULL_CHARGED_REMIND, false);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is handled on the main looper, so idling runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Stored interval choice 1 becomes a 15-minute alarm, 900000 ms, in line with choice 2
        // giving 30 minutes in the picker test.
        assertEquals(15 * 60 * 1000L, alarmFor(AlarmAutoBoostReceiver.class).interval);
        // The battery mode schedule being on gives two BatteryModeAlarmReceiver alarms.
        assertEquals(2, alarmsFor(BatteryModeAlarmReceiver.class).size());
        Intent service = nextService(true);
        assertServiceIntent(BatteryNotificationService.class, service);
        // The service's extras mirror the two preferences. The defaults passed are the opposite of
        // the expected values, so a missing extra fails.
        assertTrue(service.getBooleanExtra("INTENT_EXTRA_BATTERY_PERCENT", false));
        assertFalse(service.getBooleanExtra("INTENT_EXTRA_BATTERY_FULL", true));
    }
}
