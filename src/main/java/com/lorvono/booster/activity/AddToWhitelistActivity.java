/*
 * Lists the user-installed apps that are not yet in the stored whitelist, lets the user tick some,
 * and appends their package names to that whitelist. onCreate reads the stored semicolon-separated
 * string and starts LoadDataTask. That task scans installed packages off the UI thread, then hands
 * the results to the adapter's list and switches the scanning view for either the list or an
 * empty-state view. A select-all checkbox, checkTick and updateData keep the per-row ticks and the
 * box in step. The add button writes the string back and closes the screen.
 */
package com.lorvono.booster.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.adapter.AddWhitelistAdapter;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.AddWhitelistItem;
import com.lorvono.booster.util.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddToWhitelistActivity extends BoosterBaseActivity implements View.OnClickListener {

    /**
     * Semicolon-separated package names from the WHITELIST preference; the background scan filters
     * against it and onClick appends to it.
     */
    private String strWhitelist = "";
    private AddWhitelistAdapter whitelistAdapter;
    /**
     * Backing list shared with the adapter; it is only changed on the UI thread, by onPostExecute,
     * updateData and the select-all listener.
     */
    private ArrayList<AddWhitelistItem> dataWhitelistItems = new ArrayList<>();
    private Button add_whitelist_button;
    private FrameLayout fl_no_item;
    private LinearLayout bt_add_container;
    private AppPreferencesUtils sharedPreferenceUtils;
    private ListView add_to_whitelist_listview;
    private CheckBox add_item_whitelist_checkbox;
    private ImageButton activity_phone_boost_bt_up;
    private LinearLayout whitelist_scan;
    private RelativeLayout ll_whitelist_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_whitelist);
        fl_no_item = findViewById(R.id.fl_add_whitelist_scan);
        bt_add_container = findViewById(R.id.botom_add_to_whitelist_listview);
        whitelist_scan = findViewById(R.id.whitelist_scan);
        ll_whitelist_listview = findViewById(R.id.ll_whitelist_listview);
        add_whitelist_button = (Button) findViewById(R.id.add_whitelist_button);
        add_whitelist_button.setOnClickListener(this);
        whitelistAdapter = new AddWhitelistAdapter(this, dataWhitelistItems);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        add_item_whitelist_checkbox = (CheckBox) findViewById(R.id.add_item_whitelist_checkbox);
        // Stays disabled until the scan finds at least one app, so select-all cannot act before
        // the list is filled.
        add_item_whitelist_checkbox.setEnabled(false);
        add_item_whitelist_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box ticks every row. Unticking clears every row only while all rows
                // are still ticked, meaning the user unticked the box itself; when the box was
                // unticked because some row is already unticked, the other rows keep their ticks.
                if (isChecked) {
                    for (AddWhitelistItem item : dataWhitelistItems) {
                        item.setCheck(isChecked);
                    }
                } else if (!isChecked && checkTick() == 1) {
                    for (AddWhitelistItem item : dataWhitelistItems) {
                        item.setCheck(false);
                    }
                }
                whitelistAdapter.notifyDataSetChanged();
            }
        });
        activity_phone_boost_bt_up = (ImageButton) findViewById(R.id.activity_phone_boost_bt_up);
        activity_phone_boost_bt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be read before the task starts, because doInBackground compares each package
        // against this string.
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");
        Log.e("AddToWhitelistActivity", "1-" + strWhitelist);
        new LoadDataTask().execute();
        add_to_whitelist_listview = (ListView) findViewById(R.id.add_to_whitelist_listview);
        add_to_whitelist_listview.setAdapter(whitelistAdapter);
        //tint icon back on toolbar
        ((ImageView) findViewById(R.id.activity_phone_boost_bt_up)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_whitelist_button:
                Log.e("AddToWhitelistActivity", "0 - " + dataWhitelistItems.size());
                // Each ticked package is appended with a trailing ";", e.g. stored "a.b;" plus
                // ticked c.d becomes "a.b;c.d;". The rows only hold packages left out of the
                // stored string, so names already in it are not appended again.
                for (AddWhitelistItem item : dataWhitelistItems) {
                    if (item.isCheck()) {
                        strWhitelist = strWhitelist + item.getPackageName() + ";";
                    }
                }
                sharedPreferenceUtils.setString(SharedPreferenceUtils.WHITELIST, strWhitelist);
                finish();
                break;
        }
    }

    /**
     * Builds the candidate rows in the background; the adapter's list is only touched in
     * onPostExecute, on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread and handed to the adapter's list in onPostExecute.
        private ArrayList<AddWhitelistItem> loadedItems = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : installedApplications) {
                AddWhitelistItem item = null;
                // Keeps apps whose APK path contains "data" and "app" but not "system", and leaves
                // this app out.
                if (!info.sourceDir.contains("system") && info.sourceDir.contains("data") && info.sourceDir.contains("app") && !info.packageName.equals(getPackageName())) {
                    // Each stored entry ends with ";", so only a whole entry leaves the package
                    // out of the list.
                    if (strWhitelist == null || !SharedPreferenceUtils.isWhitelisted(strWhitelist, info.packageName)) {
                        String appName = packageManager.getApplicationLabel(info).toString();
                        Log.e("AddToWhitelistActivity", info.packageName);
                        try {
                            // Size starts at 0 and is filled from the APK file below.
                            item = new AddWhitelistItem(appName, packageManager.getApplicationIcon(info.packageName), 0L, false, info.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            // Uninstalled during the scan: there is nothing left to whitelist.
                            e.printStackTrace();
                            continue;
                        }

                        // A second lookup gives the APK path; if it fails, the row is still added
                        // with size 0.
                        try {
                            ApplicationInfo ai = packageManager.getApplicationInfo(info.packageName, 0);

                            File file = new File(ai.sourceDir);
                            long apk_size = file.length();
                            item.setSize(apk_size);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        loadedItems.add(item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the shared list and the adapter can be updated here.
            dataWhitelistItems.addAll(loadedItems);
            whitelistAdapter.notifyDataSetChanged();
            whitelist_scan.setVisibility(View.GONE);
            // With results, the list shows and select-all is enabled; with none, the empty view
            // shows and the add-button container is hidden.
            if (dataWhitelistItems.size() > 0) {
                fl_no_item.setVisibility(View.GONE);
                ll_whitelist_listview.setVisibility(View.VISIBLE);
                add_item_whitelist_checkbox.setEnabled(true);
            } else {
                fl_no_item.setVisibility(View.VISIBLE);
                bt_add_container.setVisibility(View.GONE);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Syncs the select-all box with the rows: ticked when checkTick reports all rows ticked,
     * otherwise unticked, which fires the listener above. The row is then stored at its position.
     */
    public void updateData(int position, AddWhitelistItem item) {
        if (checkTick() == 1)
            add_item_whitelist_checkbox.setChecked(true);
        else
            add_item_whitelist_checkbox.setChecked(false);
        dataWhitelistItems.set(position, item);
    }

    /**
     * Counts unticked rows and returns 1 when all are ticked, 0 when none are and 2 when mixed.
     * With 3 rows: 0 unticked gives 1, 3 unticked gives 0, 1 unticked gives 2.
     */
    public int checkTick() {
        int uncheckCount = 0;
        for (AddWhitelistItem item : dataWhitelistItems) {
            if (!item.isCheck())
                uncheckCount = uncheckCount + 1;
        }

        // An empty list has no unticked rows, so it reports 1.
        if (uncheckCount == 0)
            return 1;
        else if (uncheckCount == dataWhitelistItems.size())
            return 0;
        else
            return 2;
    }
}
