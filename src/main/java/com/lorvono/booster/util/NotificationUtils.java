/*
 * Builds and posts the app's notifications: a mode-activated notice, an ongoing battery status bar
 * with shortcut buttons, a battery-full alert, and RAM and junk-file reminders. Every builder uses
 * the one CHANNEL_ID. When AppUtils.isAndroid26() is true, each method first calls createChanelID
 * so the channel exists before a notification is built for it. Apart from getNotificationToolBar,
 * which returns its Notification for the caller to post, each method posts under a fixed id, so a
 * repeat call replaces the earlier notification with that id.
 */
package com.lorvono.booster.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.CPUCoolerActivity;
import com.lorvono.booster.activity.CleanUpStartActivity;
import com.lorvono.booster.activity.MainActivity;
import com.lorvono.booster.activity.PhoneBoostActivity;
import com.lorvono.booster.activity.PhoneBoostDoneActivity;
import com.lorvono.booster.activity.SettingToolbarActivity;
import com.cleanwiz.applock.ui.activity.SplashLockActivity;

public class NotificationUtils {
    /**
     * Fixed ids passed to notify; cancelNotification takes the same values to remove a posted
     * notification.
     */
    public static final int NOTIFY_ID_BATTERY_PERCENT = 2345;
    public static final int NOTIFY_ID_BATTERY_FULL = 2346;
    public static final int NOTIFY_ID_REMIND_BOOST = 2347;
    public static final int NOTIFY_ID_REMIND_CLEAN = 2348;
    /**
     * Shared by every builder and by createChanelID; changing it creates a separate channel on
     * devices that already registered the old one.
     */
    public static final String CHANNEL_ID = "cleaner_channel_01";
    private static final String TAG = NotificationUtils.class.getName();

    /**
     * Posts the "<modeName> activated" notice under id 1, which is not one of the named constants.
     * Each call replaces the previous notice.
     */
    public static void showNotificationSetMode(Context context, String modeName) {
        Log.i(TAG, "showNotificationSetMode");
        NotificationCompat.Builder mBuilder;
        if (AppUtils.isAndroid26()) {
            createChanelID(context);
        }
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(modeName + " " + context.getString(R.string.activated));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_battery_main);
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Adding the parent stack means Back from the opened MainActivity walks its declared
        // parent activities instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // updates its extras rather than creating a second one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);


        if (AppUtils.isAndroid26()) {
            createChanelID(context);
            mBuilder.setChannelId(CHANNEL_ID);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Builds but does not post the ongoing status notification. Percent picks the icon and the
     * time estimate, and type is compared with BatteryManager charging-status values.
     */
    public static Notification getNotificationToolBar(Context context, int percent, int type) {
        // Icon bands are: below 10 gives level 0, 10–19 level 1, 20–39 level 2, 40–59 level 3,
        // 60–79 level 4 and 80–100 level 5. A value above 100 keeps this default icon, and a
        // negative value lands in level 0.
        int imageResId = R.drawable.ic_battery_30dp_white;
        if (percent < 10) {
            imageResId = R.drawable.ic_battery_0_24dp;
        } else if (percent < 20) {
            imageResId = R.drawable.ic_battery_1_24dp;
        } else if (percent < 40) {
            imageResId = R.drawable.ic_battery_2_24dp;
        } else if (percent < 60) {
            imageResId = R.drawable.ic_battery_3_24dp;
        } else if (percent < 80) {
            imageResId = R.drawable.ic_battery_4_24dp;
        } else if (percent >= 80 && percent <= 100) {
            imageResId = R.drawable.ic_battery_5_24dp;
        }

        if (AppUtils.isAndroid26()) {
            createChanelID(context);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_memory_boost)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX);

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        notificationLayout.setTextViewText(R.id.title, context.getString(R.string.app_name));
        notificationLayout.setTextViewText(R.id.text_percent, percent + "%");
        notificationLayout.setImageViewResource(R.id.iv_percent, imageResId);
        // While charging, the time left is (100 - percent) × 1.795 minutes. For example, 60% gives
        // 40 × 1.795 = 71.8 minutes, which is 4308 seconds for the converter.
        if (type == BatteryManager.BATTERY_STATUS_CHARGING) {
            Log.e("TEST", "Charging");
            notificationLayout.setViewVisibility(R.id.iv_percent, View.GONE);
            notificationLayout.setViewVisibility(R.id.iv_charging, View.VISIBLE);

            // estimated minutes needed per missing percent while charging
            double chargingMinutesPerPercent = 1.795;
            double estimateChargingTimeLeft = (100 - percent) * chargingMinutesPerPercent;
            notificationLayout.setTextViewText(R.id.time_left, AppUtils.convertRestSecondsToHMmSsSimple(context, (long) (estimateChargingTimeLeft * 60)));
            mBuilder.setContentTitle("Charging " + percent + "%");
        } else if (type == BatteryManager.BATTERY_STATUS_FULL) {
            notificationLayout.setTextViewText(R.id.time_left, context.getString(R.string.charged));
            notificationLayout.setViewVisibility(R.id.iv_percent, View.GONE);
            notificationLayout.setViewVisibility(R.id.iv_charging, View.VISIBLE);
            mBuilder.setContentTitle(context.getString(R.string.charged));
        } else {
            mBuilder.setContentTitle("Battery " + percent + "%");
            notificationLayout.setViewVisibility(R.id.iv_percent, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.iv_charging, View.GONE);
            // estimated minutes of use per remaining percent
            double usageMinutesPerPercent = 14.028;
            // Discharging time is percent × 14.028 minutes. For example, 50% gives 701.4 minutes,
            // so 42084 seconds are passed; the long cast truncates any fraction.
            double usageMinutesLeft = percent * usageMinutesPerPercent;
            notificationLayout.setTextViewText(R.id.time_left, AppUtils.convertSecondsToHMmSsSimple(context, (long) (usageMinutesLeft * 60)));
        }
        Notification mNotification = mBuilder.build();
        // The custom RemoteViews and content intent are set on the built Notification, replacing
        // what the builder produced. Later setOnClickPendingIntent calls still affect this same
        // RemoteViews object because it is not copied.
        mNotification.contentView = notificationLayout;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = resultPendingIntent;
        // FLAG_NO_CLEAR, together with setOngoing(true), keeps the notification when the user
        // clears all notifications.
        mNotification.flags |= Notification.FLAG_NO_CLEAR;


        // pending intent param

        PendingIntent clickPhoneBoost;
        // The boost button opens PhoneBoostDoneActivity when isAndroid26() is true, and
        // PhoneBoostActivity otherwise.
        if (AppUtils.isAndroid26()) {
            clickPhoneBoost = PendingIntent.getActivity(context, 0,
                    new Intent(context, PhoneBoostDoneActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            clickPhoneBoost = PendingIntent.getActivity(context, 0,
                    new Intent(context, PhoneBoostActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // These intents share request code 0 but target different activity classes, so each gets
        // its own PendingIntent rather than overwriting another.
        PendingIntent clickCleanUps = PendingIntent.getActivity(context, 0,
                new Intent(context, CleanUpStartActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent clickCpuCooler = PendingIntent.getActivity(context, 0,
                new Intent(context, CPUCoolerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent clickAppLock = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashLockActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent clickSetting = PendingIntent.getActivity(context, 0,
                new Intent(context, SettingToolbarActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        //set on click

        notificationLayout.setOnClickPendingIntent(R.id.notification_phone_boost, clickPhoneBoost);
        notificationLayout.setOnClickPendingIntent(R.id.notification_clean_junk, clickCleanUps);
        notificationLayout.setOnClickPendingIntent(R.id.notification_cpu_cooler, clickCpuCooler);
        notificationLayout.setOnClickPendingIntent(R.id.notification_applock, clickAppLock);
        notificationLayout.setOnClickPendingIntent(R.id.notification_setting, clickSetting);
        return mNotification;
    }

    /**
     * Instance method, so callers need a NotificationUtils object; it removes whatever is posted
     * under notifyId.
     */
    public void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void startNotificationBatteryFull(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity and SINGLE_TOP reuses that
        // instance. NEW_TASK allows starting it from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (AppUtils.isAndroid26()) {
            createChanelID(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Battery full")
                .setContentText("Unplug to save energy")
                .setSmallIcon(R.drawable.ic_flash_on_white_18dp)
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Set after build() but before notify, so the default sound, vibration and lights still
        // apply to this post.
        notification.defaults |= Notification.DEFAULT_ALL;

        notificationManager.notify(NOTIFY_ID_BATTERY_FULL, notification);

    }

    public void cancelNotificationBatteryFull(Context context) {
        cancelNotification(context, NOTIFY_ID_BATTERY_FULL);
    }

    /**
     * Posts a RAM reminder in a custom layout showing percent. Tapping opens the boost screen and
     * auto-cancels the notification, and a repeat call replaces the previous reminder.
     */
    public static void startNotificationRemindBoost(Context context, int percent) {
        if (AppUtils.isAndroid26()) {
            createChanelID(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker("High RAM usage")
                .setSmallIcon(R.drawable.ic_toys_white_24dp);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // set view
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification_remind_boost);
        // Percent is shown as given, with no range check.
        notificationLayout.setTextViewText(R.id.text, "RAM has reached " + percent + "%");
        notification.contentView = notificationLayout;
        // pending intent param

        PendingIntent clickBoost;
        if (AppUtils.isAndroid26()) {
            clickBoost = PendingIntent.getActivity(context, 0,
                    new Intent(context, PhoneBoostDoneActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            clickBoost = PendingIntent.getActivity(context, 0,
                    new Intent(context, PhoneBoostActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notification.contentIntent = clickBoost;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFY_ID_REMIND_BOOST, notification);

    }

    /**
     * Reuses the RAM reminder layout, overwriting its text, hint and button label with junk-file
     * wording, and posts under its own id so it can show beside a RAM reminder.
     */
    public static void startNotificationRemindClean(Context context) {
        if (AppUtils.isAndroid26()) {
            createChanelID(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker("Clean Junk Files")
                .setSmallIcon(R.drawable.ic_delete_sweep_white_24dp);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // set view
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification_remind_boost);
        notificationLayout.setTextViewText(R.id.text, "Clean Junk Files");
        notificationLayout.setTextViewText(R.id.time_left, "Maybe have junk files, check now?");
        notificationLayout.setTextViewText(R.id.notification_layout_textview_boost, "CHECK");
        notification.contentView = notificationLayout;

        // on click
        PendingIntent clickClean = PendingIntent.getActivity(context, 0,
                new Intent(context, CleanUpStartActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = clickClean;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFY_ID_REMIND_CLEAN, notification);

    }

    /**
     * Registers CHANNEL_ID with low importance, red lights and the given vibration pattern; its
     * API needs Android 8 or later. Repeat calls are harmless: for an existing id the platform
     * keeps the user's importance, light and vibration settings and only updates name and
     * description.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChanelID(Context mContext) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = mContext.getString(R.string.app_name);
        String description = mContext.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // Alternating off and on durations in milliseconds, starting with a 100 ms delay.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(mChannel);
    }
}
