/*
 * Scans installed apps into a system list and a third-party list and shows them in two tabs, each
 * an AppManagerFragment. onCreate wires up the tabs with those lists in their arguments and starts
 * LoadDataTask. The task runs setStandardGroups off the UI thread and then swaps the scanning view
 * for the result view. System apps are kept only if they have a launch intent. Third-party apps
 * are kept by their APK path, and every row carries a human-readable APK size.
 */
package com.lorvono.booster.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.model.Child;
import com.lorvono.booster.model.Group;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BoosterBaseActivity implements View.OnClickListener {

    /**
     * Gets the third-party and system groups appended on each call to setStandardGroups.
     */
    private ArrayList<Group> expListItems = new ArrayList<>();
    private LinearLayout ll_finish_scan;
    private LinearLayout ll_app_in_scan;
    private ArrayList<Child> listThirdPartyApp = new ArrayList<>();
    private ArrayList<Child> listSystemApp = new ArrayList<>();
    ApplicationInfo info = null;
    FrameLayout icon_container;
    ImageView icon;
    String mSize = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        ll_app_in_scan = (LinearLayout) findViewById(R.id.ll_app_in_scan);
        ll_finish_scan = (LinearLayout) findViewById(R.id.ll_finish_scan);
        // Starts in the scanning state; onPostExecute flips these two views when the scan ends.
        ll_app_in_scan.setVisibility(View.VISIBLE);
        ll_finish_scan.setVisibility(View.GONE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        //Setup data for list with third party app
        Fragment third_party_apps = new AppManagerFragment();
        Bundle bundle = new Bundle();
        // The list is still empty here. LoadDataTask fills it later through setStandardGroups.
        bundle.putSerializable("arraylist", listThirdPartyApp);
        third_party_apps.setArguments(bundle);
        viewPagerAdapter.addFragment(third_party_apps, getString(R.string.third_party));

        //SetUp data for system app
        Fragment system_apps = new AppManagerFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("arraylist", listSystemApp);
        system_apps.setArguments(bundle2);
        viewPagerAdapter.addFragment(system_apps, getString(R.string.system_apps));
        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.iv_arrow).setOnClickListener(this);
        //tint icon back on toolbar
        ((ImageView) findViewById(R.id.iv_arrow)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);

        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_arrow:
                finish();
                break;
        }
    }

    /**
     * Rebuilds both app lists. They are cleared first so a rerun does not duplicate entries.
     * expListItems is not cleared, so each call appends two more groups to it.
     */
    public ArrayList<Group> setStandardGroups() {
        // Index 0 names the third-party group and index 1 the system group; the groups are
        // appended in that order.
        String[] groups = new String[]{
                getString(R.string.third_party), getString(R.string.system_apps),
        };

        Group systemGroup = new Group();
        Group thirdPartyGroup = new Group();
        listThirdPartyApp.clear();
        listSystemApp.clear();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : installedApplications) {
            // System-flagged apps without a launch intent, such as background services, are left
            // out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                    String appName = pm.getApplicationLabel(info).toString();
                    Child ch = new Child();
                    ch.setName(appName);
                    ch.setImage(info.packageName);
                    ch.setSystem(true);
                    try {
                        // If the lookup or size read throws, the row is still added, just without
                        // a size.
                        ApplicationInfo ai = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);

                        File file = new File(ai.sourceDir);
                        long apk_size = file.length();
                        ch.setSize(readableFileSize(apk_size));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listSystemApp.add(ch);
                }
            } else {
                // Non-system apps are kept only if their APK path contains "data" and "app" but
                // not "system", and this app is skipped.
                if (!info.sourceDir.contains("system") && info.sourceDir.contains("data") && info.sourceDir.contains("app") && !info.packageName.equals(getPackageName())) {
                    String appName = pm.getApplicationLabel(info).toString();
                    Log.e("third_party_apps", info.packageName);
                    Child ch = new Child();
                    ch.setName(appName);
                    ch.setImage(info.packageName);
                    ch.setSystem(false);
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);

                        File file = new File(ai.sourceDir);
                        long apk_size = file.length();
                        ch.setSize(readableFileSize(apk_size));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listThirdPartyApp.add(ch);
                }
            }
        }

        systemGroup.setName(groups[1]);
        systemGroup.setItems(listSystemApp);
        // A group's size is its item count as a string, not a byte total.
        systemGroup.setSize(Integer.toString(listSystemApp.size()));

        thirdPartyGroup.setName(groups[0]);
        thirdPartyGroup.setItems(listThirdPartyApp);
        thirdPartyGroup.setSize(Integer.toString(listThirdPartyApp.size()));

        expListItems.add(thirdPartyGroup);
        expListItems.add(systemGroup);

        return expListItems;
    }

    /**
     * Picks the unit by the base-1024 log, scales the size and formats it with at most one decimal
     * place. For example, 1536 gives log ratio 1.06, so digitGroups is 1, and 1536/1024 prints
     * "1.5 kB"; 1023 gives "1,023 B".
     */
    public static String readableFileSize(long size) {
        // Zero or negative sizes return "0" with no unit, which also avoids log10 of 0.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * setStandardGroups makes a package query for each installed app, so it runs here in the
     * background; the views change only in onPostExecute, on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            setStandardGroups();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ll_app_in_scan.setVisibility(View.GONE);
            ll_finish_scan.setVisibility(View.VISIBLE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Keeps fragments and titles in parallel lists, so one index gives both a tab's page and its
     * title.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is attached; later additions are not picked up without
         * notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
