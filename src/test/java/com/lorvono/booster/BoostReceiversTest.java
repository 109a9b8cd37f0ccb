/*
 * Robolectric tests for the broadcast-driven boosters: power connected opening the charge screen,
 * the auto-boost alarm, the home-screen widget button and the RAM and clean reminders. App
 * stopping and memory figures go through BoostTest's Phone shadow, whose killed list records every
 * package stopped and whose memory fields set RAM totals. The Widgets shadow keeps the last
 * RemoteViews pushed to the home screen, and remoteText inflates widget or notification views to
 * read their texts. Helpers from BoostTest install packages, list running services, set the
 * whitelist and advance the main looper.
 */
package com.lorvono.booster;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.ChargeOptimizeActivity;
import com.lorvono.booster.activity.SettingActivity;
import com.lorvono.booster.receiver.AlarmAutoBoostReceiver;
import com.lorvono.booster.receiver.RemindBoostReceiver;
import com.lorvono.booster.receiver.RemindCleanReceiver;
import com.lorvono.booster.util.NotificationUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;
import com.lorvono.booster.widget.MyWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.lorvono.booster.BoostTest.MB;
import static com.lorvono.booster.BoostTest.OWN;
import static com.lorvono.booster.BoostTest.Phone;
import static com.lorvono.booster.BoostTest.idle;
import static com.lorvono.booster.BoostTest.install;
import static com.lorvono.booster.BoostTest.run;
import static com.lorvono.booster.BoostTest.whitelist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Charge optimize on power connected, the auto-boost alarm, the widget and the reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BoostTest.Phone.class, BoostReceiversTest.Widgets.class}, instrumentedPackages = "com.lorvono.booster")
public class BoostReceiversTest {

    /** The home screen: keeps the widget views the app last pushed. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        /**
         * Static because Robolectric creates shadow instances itself; setUp clears it, since a
         * static value would otherwise carry over between tests.
         */
        static RemoteViews shown;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Only the latest views are kept, so each assertion sees the last update.
            shown = views;
        }
    }

    // The Robolectric application, used for broadcasts, system services and resources.
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Prepares BoostTest's phone state before each test.
        BoostTest.startPhone();
        Widgets.shown = null;
    }

    // Sets the write-settings app-op for the app's own package, which decides whether the charge
    // screen can change system settings.
    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), OWN, mode);
    }

    // Inflates the RemoteViews into a throwaway parent and reads one TextView.
    private String remoteText(RemoteViews views, int id) {
        View view = views.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void powerConnectedOpensChargeScreenWhichAppliesPresetsAndStopsApps() throws Exception {
        writeSettings(AppOpsManager.MODE_ALLOWED);
        ContentResolver resolver = app.getContentResolver();
        // These values differ from the charge presets so each change can be seen.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        // A user app, a system app and a whitelisted app: only the first should be stopped.
        install("com.test.charge1", false);
        install("com.test.system", true);
        install("com.test.kept", false);
        whitelist("com.test.kept;");

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeOptimizeActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver, not from an activity, so it needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<ChargeOptimizeActivity> controller = Robolectric.buildActivity(ChargeOptimizeActivity.class, started).setup();
        idle(0);
        // The charge screen has written its presets: brightness 25, a 30000 ms timeout, Bluetooth
        // off and sync off.
        assertEquals(25, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // The system app and the whitelisted app are left running.
        assertEquals(Arrays.asList("com.test.charge1"), Phone.killed);
        // The result text appears only after the screen's delay has passed.
        idle(3500);
        assertEquals(app.getString(R.string.charge_result),
                ((TextView) controller.get().findViewById(R.id.clean_up_done_tv_result)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void powerConnectedWithoutWriteSettingsAsksForItAndFastChargeOffDoesNothing() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Without the op, the user is sent to the write-settings screen for this package instead.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:" + OWN, started.getDataString());

        // With fast charge off, power connected starts nothing at all.
        SharedPreferenceUtils.getInstance(app).setBoolean(SettingActivity.FAST_CHARGE, false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoBoostAlarmStopsAppsButWhitelistedSystemAndOwn() throws Exception {
        install("com.test.busy", false);
        install("com.test.kept", false);
        install("com.test.system", true);
        // com.test.gone was uninstalled while its service is still listed.
        run("com.test.busy", 1024, "com.test.kept", 1024, "com.test.system", 1024, OWN, 1024, "com.test.gone", 1024);
        whitelist("com.test.kept;");

        // Arms the auto-boost alarm; its PendingIntent is then sent by hand, as the system would
        // send it when the alarm goes off.
        new AlarmAutoBoostReceiver().startAutoBoost(app, 30);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        idle(0);
        // Whitelisted, system and own packages are kept, and the uninstalled package is skipped.
        assertEquals(Arrays.asList("com.test.busy"), Phone.killed);
    }

    @Test
    public void widgetButtonShowsRamBoostsAndToastsFreedRamThenGoodShape() throws Exception {
        install("com.test.busy", false);
        // The busy app is listed with 300 MB of memory, which the boost later reports as freed.
        run("com.test.busy", 300 * 1024);
        // 4000 MB in all, 2000 MB free; the boost frees 300 MB: 42 % used.
        PendingIntent button = MyWidgetProvider.buildButtonPendingIntent(app);
        // Only this app gets the tap, and the home screen cannot rewrite it.
        assertEquals(OWN, shadowOf(button).getSavedIntent().getPackage());
        // FLAG_IMMUTABLE stops the holder of the PendingIntent from filling in or changing its
        // intent.
        assertTrue((shadowOf(button).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // Sending the PendingIntent stands in for a tap on the widget button.
        button.send();
        idle(0);
        assertEquals(Arrays.asList("com.test.busy"), Phone.killed);
        // The widget's RAM percent is updated right after the boost.
        assertEquals("42%", remoteText(Widgets.shown, R.id.widget_percentRAM));
        idle(1800);
        // The freed-RAM toast comes only after the delay.
        assertEquals("Freed RAM: 300MB", ShadowToast.getTextOfLatestToast());

        // Clears the record so the second tap can be checked for stops.
        Phone.killed.clear();
        button.send();
        idle(0);
        // With nothing left to stop, the button shows the good-shape toast and stops no app.
        assertEquals(app.getString(R.string.device_in_good), ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.killed.isEmpty());
    }

    @Test
    public void boostReminderPostsFromSixtyFivePercentRamOnly() {
        // 1000 MB total with 351 MB free is 649 MB used, 64.9 %, just under the threshold, so
        // nothing is posted.
        Phone.memory.totalMem = 1000 * MB;
        Phone.memory.availMem = 351 * MB;
        app.sendBroadcast(new Intent(app, RemindBoostReceiver.class));
        idle(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFY_ID_REMIND_BOOST));

        // 350 MB free makes 650 MB used, exactly 65 %, which is enough to post the reminder.
        Phone.memory.availMem = 350 * MB;
        app.sendBroadcast(new Intent(app, RemindBoostReceiver.class));
        idle(0);
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.NOTIFY_ID_REMIND_BOOST);
        assertEquals("RAM has reached 65%", remoteText(notification.contentView, R.id.text));
    }

    @Test
    public void cleanReminderPostsItsNotification() {
        // The clean reminder has no memory condition; one broadcast posts it.
        app.sendBroadcast(new Intent(app, RemindCleanReceiver.class));
        idle(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.NOTIFY_ID_REMIND_CLEAN);
        assertEquals("Clean Junk Files", remoteText(notification.contentView, R.id.text));
        assertEquals("CHECK", remoteText(notification.contentView, R.id.notification_layout_textview_boost));
    }
}
