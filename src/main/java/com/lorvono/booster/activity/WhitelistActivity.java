/*
 * Shows the apps whose package names are stored in the whitelist preference and lets the user open
 * a separate screen to add more. onCreate wires the up and add buttons, then calls updateData.
 * updateData splits the semicolon-separated preference, builds one Child per package with its
 * label and APK size, and hands the list to a WhitelistAdapter. When the add screen returns under
 * request code 1020, updateData runs again, so the list matches whatever that screen saved. The
 * empty-state layout and the list swap visibility depending on whether any entries were built.
 */
package com.lorvono.booster.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.adapter.WhitelistAdapter;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.Child;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;

public class WhitelistActivity extends BoosterBaseActivity {
    private ListView whitelist_listview;
    private ArrayList<Child> whitelistItems;
    private WhitelistAdapter whitelistAdapter;
    private AppPreferencesUtils sharedPreferenceUtils;
    private String strWhitelist = "";
    private String[] nameWhitelist;
    private Button add_whitelist_btn;
    private LinearLayout ll_whitelist_scan;
    private ImageButton activity_whitelist_bt_up;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        whitelist_listview = (ListView) findViewById(R.id.whitelist_listview);
        add_whitelist_btn = (Button) findViewById(R.id.add_whitelist_btn);
        ll_whitelist_scan = (LinearLayout) findViewById(R.id.ll_whitelist_scan);
        activity_whitelist_bt_up = (ImageButton) findViewById(R.id.activity_whitelist_bt_up);
        activity_whitelist_bt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_whitelist_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAddToWhitelist = new Intent(WhitelistActivity.this, AddToWhitelistActivity.class);
                // Request code 1020 is how onActivityResult recognises that the add screen has
                // closed.
                startActivityForResult(intentAddToWhitelist, 1020);
            }
        });

        // This is the same view as the up button above, read as an ImageView so its icon can be
        // tinted by multiplying with the dark icon colour.
        final ImageView icUpDarkArrow = (ImageView) findViewById(R.id.activity_whitelist_bt_up);
        icUpDarkArrow.setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
        updateData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any result code, including a cancel, because the stored list is simply
        // reread from preferences.
        if (requestCode == 1020) {
            updateData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateData() {
        // A fresh list on each call, so repeated refreshes never pile up copies of earlier rows.
        whitelistItems = new ArrayList<Child>();
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");
        if (!"".equals(strWhitelist)) {
            Log.e("WhitelistActivity", strWhitelist);
            // Each entry is a package name; for example "a.b;c.d" yields two rows, and
            // String.split drops trailing empty entries.
            nameWhitelist = strWhitelist.split(";");
            PackageManager pm = this.getPackageManager();
            for (int i = 0; i < nameWhitelist.length; i++) {
                Log.e("WhitelistActivity", nameWhitelist[i]);
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(nameWhitelist[i], 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                // Packages that are no longer installed still get a row, labelled "(unknown)".
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
                Child item = new Child();
                item.setName(applicationName);
                // The image field carries the package name itself, not a drawable.
                item.setImage(nameWhitelist[i]);
                item.setSystem(false);
                try {
                    // If the package is missing, this lookup throws again and the row is added
                    // without a size.
                    ApplicationInfo appInfo = pm.getApplicationInfo(nameWhitelist[i], 0);
                    File file = new File(appInfo.sourceDir);
                    long len = file.length();
                    item.setSize(AppUtils.readableFileSize(len));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                whitelistItems.add(item);
            }
            whitelistAdapter = new WhitelistAdapter(WhitelistActivity.this, whitelistItems);
            whitelist_listview.setAdapter(whitelistAdapter);
            whitelistAdapter.notifyDataSetChanged();
        }

        // With an empty preference no adapter is set, so this branch alone shows the scan
        // placeholder and hides the list.
        if (whitelistItems.size() > 0) {
            ll_whitelist_scan.setVisibility(View.GONE);
            whitelist_listview.setVisibility(View.VISIBLE);
        } else {
            ll_whitelist_scan.setVisibility(View.VISIBLE);
            whitelist_listview.setVisibility(View.GONE);
        }
    }
}
