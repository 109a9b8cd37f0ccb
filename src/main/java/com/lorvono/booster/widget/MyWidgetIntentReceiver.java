/*
 * Handles the widget button's broadcast by running a memory boost and animating the widget.
 * onReceive checks the action and calls updateWidgetPictureAndButtonListener. If
 * BoosterApplication reports the phone as already optimized, that method only shows a toast;
 * otherwise it calls AppUtils.phoneBoost and shows a spinner image, and 1800 ms later it restores
 * the image, refreshes the RAM percentage and toasts the freed amount. Both paths then re-attach
 * the button's PendingIntent and push the views through MyWidgetProvider. phoneBoostProcess
 * separately collects running non-system processes and their memory into dataPhoneBoost and
 * size_phone_boost.
 */
package com.lorvono.booster.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.BoosterApplication;
import com.lorvono.booster.model.PhoneBoostItem;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyWidgetIntentReceiver extends BroadcastReceiver {

    private String TAG = "MyWidgetIntentReceiver";
    /**
     * Filled by phoneBoostProcess with one entry per measured process, starting from an empty list
     * on each call.
     */
    private ArrayList<PhoneBoostItem> dataPhoneBoost;
    private ActivityManager actManager;
    /**
     * Running total in bytes of the PSS added by phoneBoostProcess. Unlike dataPhoneBoost, it is
     * not reset when that method starts, so repeated calls on one receiver instance keep adding to
     * it.
     */
    private long size_phone_boost = 0;

    public void onReceive(Context context, Intent intent) {
        // Only the action set by MyWidgetProvider.buildButtonPendingIntent is handled; any other
        // broadcast leaves the widget untouched.
        if (intent.getAction().equals("com.example.booster.action.CHANGE_PICTURE")) {
            actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            updateWidgetPictureAndButtonListener(context);
        }
    }

    private void updateWidgetPictureAndButtonListener(final Context context) {

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_demo);
        // When the phone is already optimized, only a toast is shown. The code after the if/else
        // still re-binds the button and pushes the views.
        if (BoosterApplication.isOptimized()) {
            ToastUtils.showToastBoosted(context);
        } else {
            remoteViews.setTextViewText(R.id.widget_percentRAM, String.valueOf(AppUtils.percentMemoryRAMNumber(context)) + "%");
            // The returned amount is later shown rounded to whole MB by "%.0f", so 123.6 appears
            // as "124MB".
            final float freedRam = AppUtils.phoneBoost(context, true);
            // The spinner image stays in place until the delayed runnable swaps the background
            // image back.
            remoteViews.setImageViewResource(R.id.widget_img, R.drawable.progress_rotate);
            // Handler() binds to the calling thread's looper, which is the main thread in
            // onReceive. The runnable fires after onReceive has returned, so the broadcast is
            // kept open until it has run.
            final PendingResult pendingResult = goAsync();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    remoteViews.setImageViewResource(R.id.widget_img, R.drawable.circle_widget_bg);
                    remoteViews.setOnClickPendingIntent(R.id.widget_button, MyWidgetProvider.buildButtonPendingIntent(context));
                    remoteViews.setTextViewText(R.id.widget_percentRAM, String.valueOf(AppUtils.percentMemoryRAMNumber(context)) + "%");
                    MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
                    ToastUtils.showToast(context, context.getString(R.string.freed_ram) + ": " + String.format("%.0f", freedRam) + "MB", Toast.LENGTH_LONG);
                    pendingResult.finish();

                }
            }, 1800);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_button, MyWidgetProvider.buildButtonPendingIntent(context));
        // pushWidgetUpdate writes the RAM percentage again, so this first push shows a reading
        // taken after phoneBoost ran rather than the one set before it. In the boost path, the
        // runnable later pushes the same RemoteViews object again with its added changes.
        MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    /**
     * packageName is the package whose background processes are killed. This needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public void KillApplication(String packageName, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the package's ApplicationInfo flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void phoneBoostProcess(Context context) {
        dataPhoneBoost = new ArrayList<>();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            // pkgList[0] is read below, so a process that lists no packages cannot be looked up
            // and is skipped.
            if (runningAppProcessInfo.pkgList.length == 0) {
                continue;
            }
            try {
                final PackageManager pm = context.getPackageManager();
                // Only the first package of the process is checked. A NameNotFoundException here
                // drops the whole process through the outer catch.
                final PackageInfo pkgInfo = pm.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);

                if (pkgInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }
                if (isSystemPackage(pkgInfo)) {
                    continue;
                }
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                int[] pidArray = new int[1];
                pidArray[0] = runningAppProcessInfo.pid;
                // A single pid is passed, so the returned array holds one MemoryInfo.
                Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pidArray);
                for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                    if (runningAppProcessInfo.processName.equals(pidMap.get(pidArray[0]))) {
                        String name = pm.getApplicationLabel(ai).toString();
                        Drawable icon = pm.getApplicationIcon(pkgInfo.packageName);
                        // getTotalPss is in kilobytes, and multiplying by 1024 gives bytes: 2048
                        // KB becomes 2,097,152.
                        long ram = memoryInfo.getTotalPss() * 1024;
                        PhoneBoostItem itemPB = new PhoneBoostItem(name, icon, ram, true, pkgInfo.packageName);
                        dataPhoneBoost.add(itemPB);
                        size_phone_boost += (memoryInfo.getTotalPss() * 1024);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "NameNotFoundException :" + runningAppProcessInfo.pkgList[0]);
            }
        }

    }

}
