/*
 * Hosts the junk scan screen and collects the files it finds into three lists: APK files, files in
 * the public Downloads folder, and other files over 10 MB. findAPK walks a directory tree
 * recursively, sorting each file into the APK or large-file list and calling the task's doProgress
 * for each hit, while addFileDownloads scans only the top level of Downloads. The lists keep
 * growing across calls and are handed out directly by their getters. Setter methods let the scan
 * fill in the cache size and total found, and getSuggestedCache reads the displayed size back as a
 * "value unit" string.
 */
package com.lorvono.booster.activity;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.cache.cleaner.model.AppsListItem;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.util.AdsUtil;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanUpStartActivity extends BoosterBaseActivity implements View.OnClickListener {
    /**
     * These lists are never cleared here, and the getters return the same list objects, so callers
     * see later additions.
     */
    private List<AppsListItem> apks = new ArrayList<>();
    private List<AppsListItem> downloads = new ArrayList<>();
    private List<AppsListItem> larges = new ArrayList<>();

    /**
     * Taken from the launching intent and exposed both as a public field and through the getter
     * below.
     */
    public boolean isFloatingButton;
    private TextView tvSize;
    private TextView tvTotalFound;

    private TextView clean_up_start_type;
    private ImageView clean_up_back_icon;

    private RelativeLayout clean_up_animation;
    private LinearLayout clean_up_start_header;

    public boolean isFloatingButton() {
        return isFloatingButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_up_start);

        if (!MainActivity.mIsPremium) {
            AdsUtil.loadADsIfNeed(this);
            FbAdsUtil.loadAdIfNeed(this);
        }

        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);

        tvSize = (TextView) findViewById(R.id.clean_up_total_size);
        tvTotalFound = (TextView) findViewById(R.id.clean_up_start_total_found);
        clean_up_start_type = (TextView) findViewById(R.id.clean_up_start_type);

        clean_up_animation = (RelativeLayout) findViewById(R.id.clean_up_animation);
        clean_up_animation.getHeight();
        clean_up_back_icon = (ImageView) findViewById(R.id.clean_up_back_icon);
        clean_up_back_icon.setOnClickListener(this);
    }

    /**
     * Counts from start to to over 500 ms, writing each animated value's toString() into the size
     * label.
     */
    public void startCountAnimation(int start, int to) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(start, to);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tvSize.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    /**
     * Shows the number and unit in separate views, which getSuggestedCache later joins back
     * together.
     */
    public void setSuggestedCache(long cache) {
        tvSize.setText(AppUtils.readableSizeNumber(cache));
        clean_up_start_type.setText(AppUtils.readableTypeSize(cache));
    }

    /**
     * Joins number and unit with one space, e.g. "12.5" and "MB" give "12.5 MB", the same shape
     * CleanUpDoneActivity splits on a space.
     */
    public String getSuggestedCache() {
        return tvSize.getText().toString() + " " + clean_up_start_type.getText();
    }

    public void setTotalFound(long totalFound) {
        // Unlike getSuggestedCache, number and unit are joined here with no space between them.
        String string = getString(R.string.total_found) + ": " + AppUtils.readableSizeNumber(totalFound) + AppUtils.readableTypeSize(totalFound);
        tvTotalFound.setText(string);
    }

    public void setTvTotalFoundColor() {
        findViewById(R.id.phone_boost_used_ram_container).setBackgroundColor(getResources().getColor(R.color.main_darker_color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_up_back_icon:
                finish();
                break;
        }
    }

    /**
     * Recursively walks path, adding .apk files to apks and non-APK files over 10 MB to larges,
     * calling task.doProgress() once for each file added to either branch. Files of 10 MB or less
     * that are not APKs are ignored but still recursed into if they are directories.
     */
    public void findAPK(final CleanerFragment.LoadDataTask task, final File path) {
        // listFiles() returns null for a plain file or an unreadable directory, which ends this
        // branch.
        File[] filesAndDir = path.listFiles();
        if (filesAndDir != null) {
            for (File file : filesAndDir) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA);
                    // An archive whose package is installed as a user app is labelled with the
                    // installed app's name and icon and flagged true.
                    if (pi != null && isInstalled(pi)) {
                        ApplicationInfo ai = null;
                        try {
                            ai = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            String apkLabel = pm.getApplicationLabel(ai).toString();
                            AppsListItem appsListItem = new AppsListItem(pi.packageName, apkLabel, pm.getApplicationIcon(pi.packageName), file.length(), 0, true, file.getPath());
                            // contains() relies on AppsListItem equality, so an item equal to one
                            // already listed is not added twice.
                            if (!apks.contains(appsListItem)) {
                                apks.add(appsListItem);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For an APK whose package is not installed, or cannot be parsed, the icon
                        // is loaded from the archive itself.
                        AppsListItem item = null;
                        try {
                            String filePath = file.getPath();
                            // getPackageArchiveInfo returns null for an archive it cannot parse;
                            // the NullPointerException that follows leaves item null and selects
                            // the generic APK icon below.
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);

                            // Pointing sourceDir and publicSourceDir at the archive lets loadIcon
                            // read the icon from that file instead of from an installed copy.
                            packageInfo.applicationInfo.sourceDir = filePath;
                            packageInfo.applicationInfo.publicSourceDir = filePath;

                            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                            item = new AppsListItem(file.getPath(), file.getName(), icon, file.length(), 0, false, file.getPath());
                        } catch (NullPointerException e) {

                        }

                        if (item == null)
                            item = new AppsListItem(file.getPath(), file.getName(), getResources().getDrawable(R.drawable.ic_circle_apk_bg), file.length(), 0, false, file.getPath());

                        if (!apks.contains(item)) {
                            apks.add(item);
                        }
                    }
                    task.doProgress();
                } else if (file.isFile() && !file.getName().endsWith(".apk")) {
                    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that
                    // size is not counted.
                    if (file.length() > (10 * 1024 * 1024)) {// larger than 10 MB
                        AppsListItem item = new AppsListItem(file.getPath(), file.getName(), getResources().getDrawable(R.drawable.ic_circle_file_bg), file.length(), 3, false, file.getPath());
                        if (!larges.contains(item)) {
                            larges.add(item);
                        }
                        task.doProgress();
                    }
                }

                // Recursion happens only where listFiles() is non-null, which is true for readable
                // directories.
                if (file.listFiles() != null) {
                    findAPK(task, file);
                }
            }
        }
    }

    public List<AppsListItem> getAPKInstalled() {
        return apks;
    }

    /**
     * Returns true only if some installed application whose sourceDir contains "data" and "app"
     * but not "system" has the same package name. The full list is fetched again on every call,
     * and any RuntimeException during the lookup yields false.
     */
    public boolean isInstalled(PackageInfo packageInfo) {
        try {
            for (ApplicationInfo appInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                if (!appInfo.sourceDir.contains("system")) {
                    if (appInfo.sourceDir.contains("data")) {
                        if (appInfo.sourceDir.contains("app")) {
                            if (packageInfo.packageName.equals(appInfo.packageName)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public List<AppsListItem> getFileDownloads() {
        return downloads;
    }

    public void addFileDownloads() {
        // Only the top level of the public Downloads folder is scanned; subfolders are not
        // searched.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] listFile = downloadDir.listFiles();
        if (listFile == null) return;
        for (File file : listFile) {
            // APK files are skipped here, and files passed to the AppsListItem constructor here
            // get 2 as the fifth argument, where large files get 3 and APKs 0.
            if (file.isFile() && !file.getName().endsWith(".apk")) {
                AppsListItem item = new AppsListItem(file.getPath(), file.getName(), getResources().getDrawable(R.drawable.ic_circle_file_bg), file.length(), 2, false, file.getPath());
                if (!downloads.contains(item)) {
                    downloads.add(item);
                }
            }
        }
    }

    public List<AppsListItem> getFileLarges() {
        return larges;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
