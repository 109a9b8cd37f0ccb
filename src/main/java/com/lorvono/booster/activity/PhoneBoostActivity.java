/*
 * Scans running third-party apps, shows how much memory each one holds and kills the ones left
 * checked. onCreate sends the user to AlreadyBoostActivity if a boost ran in the last 30 seconds.
 * Otherwise it starts LoadRunningTask, whose worker thread runs phoneBoostProcess to fill the
 * static package map and pushes running byte totals to the header through progress updates. When
 * the scan ends, an empty map also leads to AlreadyBoostActivity, and any other result shows the
 * list. The clean button kills every checked package, stamps boosTime and opens
 * PhoneBoostDoneActivity, while finish cancels the scan, which then clears the shared lists.
 */
package com.lorvono.booster.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.adapter.PhoneBoostAdapter;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.model.PhoneBoostItem;
import com.lorvono.booster.util.AdsUtil;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtil;
import com.lorvono.booster.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneBoostActivity extends BoosterBaseActivity implements View.OnClickListener {
    private Button btClean;
    private Button btDone;
    private Button btStop;
    private TextView phone_boost_total_size;
    private TextView phone_boost_used_ram;
    private TextView phone_boost_type;
    private TextView phone_boost_des;
    private TextView loading_phone_boost;
    private ImageView activity_phone_boost_bt_up;
    private PhoneBoostAdapter phoneBoostAdapter;
    private AppPreferencesUtils sharedPreferenceUtils;
    /**
     * Keyed by package name in insertion order. It is static, so it outlives the activity and is
     * replaced in each onCreate, and the same map object is handed to the adapter that backs the
     * list.
     */
    private static LinkedHashMap<String,PhoneBoostItem> dataPhoneBoostMaps;
    /**
     * Process names already counted by the service scan, so a process hosting several services
     * adds its memory only once.
     */
    private static ArrayList<String> dataProcessName = new ArrayList<>();
    /**
     * Packages already killed in the current clean, so each package is killed at most once per
     * clean.
     */
    private static ArrayList<String> dataKilled= new ArrayList<>();
    /**
     * Running total in bytes, built from PSS kilobytes times 1024; only the scan adds to it.
     */
    private long size_phone_boost = 0;
    private LoadRunningTask loadRunningTask;
    /**
     * Read once in onCreate, so a whitelist change made later takes effect on the next visit.
     */
    private String strWhitelist = "";
    private LinearLayout ll_device_in_good;
    private LinearLayout ll_device_in_scan;
    ListView lvMain;
    private boolean isFloatingButton;
    private String TAG = PhoneBoostActivity.class.getName();
    /**
     * Wall-clock milliseconds of the last clean. It stays zero until a clean runs, and isOptimized
     * reads it to decide whether a new scan is needed.
     */
    public static long boosTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        if (!MainActivity.mIsPremium) {
            AdsUtil.loadADsIfNeed(this);
            FbAdsUtil.loadAdIfNeed(this);
        }
        if (!MainActivity.mIsPremium) {
            FbAdsUtil.loadBannerAd(this);
            AdsUtil.loadAdsBanner(this);
        } else {
            AdsUtil.hideAdsBannerContainer(this);
        }
        AdsUtil.hideAdsBannerContainer(this);
        // Kept so the done screen can be told whether the boost came from the floating button.
        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");
        ImageView imgCheck = findViewById(R.id.phone_boost_device_in_good_icon);
        imgCheck.setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
        ll_device_in_good = findViewById(R.id.ll_device_in_good);
        ll_device_in_scan = findViewById(R.id.ll_device_in_scan);
        phone_boost_total_size = findViewById(R.id.phone_boost_total_size);
        phone_boost_used_ram = findViewById(R.id.phone_boost_used_ram);
        phone_boost_type = findViewById(R.id.phone_boost_type);
        phone_boost_des = findViewById(R.id.phone_boost_des);
        activity_phone_boost_bt_up = findViewById(R.id.activity_phone_boost_bt_up);
        activity_phone_boost_bt_up.setOnClickListener(this);
        btStop = findViewById(R.id.activity_main_button_stop);
        btStop.setOnClickListener(this);
        btClean = findViewById(R.id.activity_main_button_clean);
        btClean.setOnClickListener(this);
        btDone = findViewById(R.id.activity_main_button_done);
        btDone.setOnClickListener(this);
        dataPhoneBoostMaps = new LinkedHashMap<>();
        // Shows zero until the scan publishes its first total.
        phone_boost_total_size.setText(AppUtils.readableSizeNumber(size_phone_boost));
        phoneBoostAdapter = new PhoneBoostAdapter(this, dataPhoneBoostMaps);

        if (dataPhoneBoostMaps.size() < 1) {
            ll_device_in_scan.setVisibility(View.VISIBLE);
        } else {
            ll_device_in_scan.setVisibility(View.GONE);
        }
        loading_phone_boost = findViewById(R.id.loading_phone_boost);
        phone_boost_used_ram.setText(AppUtils.PercentMemoryRAM(this));
        lvMain = findViewById(R.id.phoneboost_listview);
        lvMain.setAdapter(phoneBoostAdapter);
        // A clean within the last 30 seconds skips the scan. finish then runs with loadRunningTask
        // still null, and the catch in finish absorbs that.
        if (!isOptimized()) {
            ll_device_in_scan.setVisibility(View.VISIBLE);
            ll_device_in_good.setVisibility(View.GONE);
            loadRunningTask = new LoadRunningTask();
            loadRunningTask.execute();
        } else {
            Intent intent = new Intent(PhoneBoostActivity.this, AlreadyBoostActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // Up to API 21 the running processes are scanned, on later versions the running services.
    @SuppressLint("NewApi")
    private void phoneBoostProcess(Context context, LoadRunningTask loadRunningTask) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            PackageInfo pckInfo;
            Debug.MemoryInfo[] memInfoArrays;
            ApplicationInfo appInfo = null;
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            // The cancel check runs once per process, so finish stops the scan between entries. On
            // cancel, all three shared lists are cleared so the interrupted scan leaves nothing
            // behind.
            for (RunningAppProcessInfo rap : activityManager.getRunningAppProcesses()) {
                if (loadRunningTask.isCancelled()) {
                    dataPhoneBoostMaps.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                } else {
                    try {
                        // Processes with no package are skipped, and the first package in the list
                        // names the entry.
                        if (rap.pkgList.length == 0) {
                            continue;
                        }
                        pckInfo = pm.getPackageInfo(rap.pkgList[0], PackageManager.GET_ACTIVITIES);
                        if (pckInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        // The app's own package and system packages are never listed.
                        if (AppUtils.isSystemPackage(pckInfo)) {
                                continue;
                        }
                        try {
                            appInfo = pm.getApplicationInfo(pckInfo.packageName,
                                    PackageManager.GET_META_DATA);
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                            appInfo = null;
                        }
                        pidMap.put(rap.pid, rap.processName);
                        int pids[] = {rap.pid};
                        // One pid is passed, so one memory entry comes back for it.
                        memInfoArrays = activityManager.getProcessMemoryInfo(pids);
                        int count = memInfoArrays.length;
                        for (int i = 0; i < count; ++i) {
                            Debug.MemoryInfo pidMemoryInfo = memInfoArrays[i];
                            if (rap.processName.equals(pidMap.get(pids[0]))) {
                                // PSS is in kilobytes, so multiplying by 1024 gives bytes: 51,200
                                // kB becomes 52,428,800 bytes (50 MB). New entries start checked.
                                PhoneBoostItem item = new PhoneBoostItem(pm.getApplicationLabel(appInfo).toString(), pm.getApplicationIcon(pckInfo.packageName), pidMemoryInfo.getTotalPss() * 1024, true, pckInfo.packageName);
                                // The whitelist is one stored string of ";"-ended entries. A
                                // whitelisted package still appears and counts toward the total,
                                // but starts unchecked, so it is not killed.
                                if (strWhitelist != null && SharedPreferenceUtils.isWhitelisted(strWhitelist, pckInfo.packageName)) {
                                    item.setCheck(false);
                                }
                                // Several processes of one package merge into one row. For
                                // example, a 30 MB process and a 20 MB process give one 50 MB
                                // entry that keeps the first row's label, icon and check state.
                                if (dataPhoneBoostMaps.containsKey(item.getPackageName())) {
                                    long size = item.getSize() + dataPhoneBoostMaps.get(item.getPackageName()).getSize();
                                    dataPhoneBoostMaps.get(item.getPackageName()).setSize(size);
                                } else {
                                    dataPhoneBoostMaps.put(item.getPackageName(), item);
                                }
                                size_phone_boost += pidMemoryInfo.getTotalPss() * 1024;
                                // Publishes after every counted process, so the header total
                                // climbs while the scan runs.
                                loadRunningTask.doPublishProgress(size_phone_boost);
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        // Only this process is skipped; the others found so far stay listed.
                        continue;
                    }
                }
            }
        } else {
            // Cleared here so the per-process dedupe starts fresh for each scan; only this branch
            // uses it.
            dataProcessName.clear();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            PackageInfo pckInfo;
            Debug.MemoryInfo[] memInfoArrays;
            ApplicationInfo appInfo = null;
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            // Integer.MAX_VALUE asks for every running service with no cap on the count.
            List<ActivityManager.RunningServiceInfo> listInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningService : listInfos) {
                if (loadRunningTask.isCancelled()) {
                    dataPhoneBoostMaps.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                } else {
                    try {
                        // The service's own package names the entry, unlike the process branch,
                        // which takes the first package of the process.
                        pckInfo = pm.getPackageInfo(runningService.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                        if (pckInfo.packageName.equals(context.getPackageName())) {
                            continue;
                        }
                        if (AppUtils.isSystemPackage(pckInfo)) {
                            continue;
                        }
                        try {
                            appInfo = pm.getApplicationInfo(pckInfo.packageName,
                                    PackageManager.GET_META_DATA);
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                            appInfo = null;
                        }
                        pidMap.put(runningService.pid, runningService.process);
                        int pids[] = {runningService.pid};
                        memInfoArrays = activityManager.getProcessMemoryInfo(pids);
                        int count = memInfoArrays.length;
                        for (int i = 0; i < count; ++i) {
                            Debug.MemoryInfo pidMemoryInfo = memInfoArrays[i];
                            // Processes that report zero PSS are left out, so they add no empty
                            // rows.
                            if (runningService.process.equals(pidMap.get(pids[0])) && pidMemoryInfo.getTotalPss() > 0) {
                                PhoneBoostItem item = new PhoneBoostItem(pm.getApplicationLabel(appInfo).toString(), pm.getApplicationIcon(pckInfo.packageName), pidMemoryInfo.getTotalPss() * 1024, true, pckInfo.packageName);
                                if (strWhitelist != null && SharedPreferenceUtils.isWhitelisted(strWhitelist, pckInfo.packageName)) {
                                    item.setCheck(false);
                                }
                                // Each process is counted only once
                                if (!dataProcessName.contains(runningService.process)) {

                                    dataProcessName.add(runningService.process);
                                    if (dataPhoneBoostMaps.containsKey(item.getPackageName())) {
                                        long size = item.getSize() + dataPhoneBoostMaps.get(item.getPackageName()).getSize();
                                        dataPhoneBoostMaps.get(item.getPackageName()).setSize(size);
                                    } else {
                                        dataPhoneBoostMaps.put(item.getPackageName(), item);
                                    }
                                    size_phone_boost += pidMemoryInfo.getTotalPss() * 1024;
                                    loadRunningTask.doPublishProgress(size_phone_boost);
                                }
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        continue;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The stop, up and done buttons only close the screen; the overridden finish also cancels
        // a running scan.
        switch (v.getId()) {
            case R.id.activity_main_button_stop:
                finish();
                break;

            case R.id.activity_phone_boost_bt_up:
                finish();
                break;
            case R.id.activity_main_button_clean:
                // Reset so that each clean can kill every checked package again.
                dataKilled.clear();
                // Stamped before killing, so opening this screen again within 30 seconds leads to
                // AlreadyBoostActivity through isOptimized.
                boosTime = System.currentTimeMillis();
                for (String key : dataPhoneBoostMaps.keySet()) {
                    // Whitelisted packages start unchecked, so they are passed over here unless
                    // the user checks them.
                    if (dataPhoneBoostMaps.get(key).isCheck()) {
                        KillApplication(key);
                    }
                }
                Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
                // Passes the number text shown in the header, without the unit that
                // phone_boost_type shows.
                intent.putExtra("size", phone_boost_total_size.getText());
                intent.putExtra(FloatingViewService.INTENT_FLOATING, isFloatingButton);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_main_button_done:
                finish();
                break;
        }

    }


    /**
     * Shows a total the scan published. Only the scan adds to size_phone_boost, so an older
     * published total never overwrites a newer sum.
     */
    public void setTotalSizeRAM(long total) {
        phone_boost_total_size.setText(AppUtils.readableSizeNumber(total));
        phone_boost_type.setText(AppUtils.readableTypeSize(total));
    }

    /**
     * Returns the raw byte count from the scan, not the readable text.
     */
    public long getTotalSizeRam(){
        return size_phone_boost;
    }

    @Override
    public void onBackPressed() {
        // Calls the overridden finish first, so the scan is cancelled before the default back
        // handling runs.
        finish();
        super.onBackPressed();
    }
    public void KillApplication(final String key){
        // The dataKilled check stops a package from being killed twice in one clean.
        if (!dataKilled.contains(key)) {
            dataKilled.add(key);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // killBackgroundProcesses ends only background processes of the package and needs the
            // KILL_BACKGROUND_PROCESSES permission, so an app in the foreground keeps running.
            activityManager.killBackgroundProcesses(key);
            Log.e("KILL", key);
        }
    }

    @Override
    public void finish() {
        try {
            // loadRunningTask is null when onCreate went straight to AlreadyBoostActivity; the
            // catch absorbs that so super.finish still runs. cancel(true) also interrupts the
            // worker, whose loop then sees isCancelled and clears the shared data.
            loadRunningTask.cancel(true);
        } catch (Exception e) {
        }
        super.finish();
    }

    /**
     * Runs phoneBoostProcess off the UI thread. The progress and post-execute callbacks run on the
     * UI thread, so every view change happens there.
     */
    private class LoadRunningTask extends AsyncTask<Void, Long, Void> {

        public LoadRunningTask() {
        }
        /**
         * Wraps the protected publishProgress so that phoneBoostProcess in the outer class can
         * report totals.
         */
        public void doPublishProgress(long total){
            publishProgress(total);
        }

        @Override
        protected Void doInBackground(Void... params) {
            phoneBoostProcess(PhoneBoostActivity.this, this);

            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values holds the single running total passed to doPublishProgress.
            setTotalSizeRAM(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask calls this only if the task was not cancelled. An empty map here means no
            // third-party app was found to clean.
            ll_device_in_scan.setVisibility(View.GONE);
            if (dataPhoneBoostMaps.size() < 1) {
                Intent intent = new Intent(PhoneBoostActivity.this, AlreadyBoostActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Shows the final sum, which also covers a scan that counted nothing before
                // finishing.
                setTotalSizeRAM(size_phone_boost);
                lvMain.setVisibility(View.VISIBLE);
                btStop.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.GONE);
            }
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Posts to the UI thread, so it can be called from the scan's worker thread.
     */
    private void setText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_phone_boost.setText(text);

            }
        });
    }

    /**
     * True only within 30 seconds after a clean. For example, with boosTime 1,000,000 and now
     * 1,020,000, the 20,000 ms gap returns true, while now 1,040,000 gives 40,000 and returns
     * false. A clock set back, so that now is before boosTime, also returns false, and a boosTime
     * of zero (no clean yet) returns false.
     */
    public static boolean isOptimized() {
        long now = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + now + " Last: " + boosTime);
        if (boosTime != 0
                && now - boosTime <= 30000L
                && now - boosTime >= 0) {
            return true;
        } else
            return false;
    }
}
