/*
 * Robolectric tests for the whitelist screen and its picker. install registers fake apps with the
 * shadow package manager. For user apps it makes a sparse APK file of the given size, so size
 * labels come from real files on disk; system apps get the system flag and a path under
 * /system/app. setUp runs AsyncTasks inline and installs Alpha (3072 bytes), Beta (2048 bytes) and
 * the system Calendar app. launch records each controller for tearDown and idles the looper, so
 * each list is loaded before the asserts. Picks are checked through the stored whitelist string,
 * package names each followed by ';'.
 */
package com.lorvono.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AddToWhitelistActivity;
import com.lorvono.booster.activity.WhitelistActivity;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.model.AddWhitelistItem;
import com.lorvono.booster.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Whitelist (job 11): the list of spared apps and the picker that adds user apps to it. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private AppPreferencesUtils prefs;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Installs an app on the phone: user apps get an APK of the given size under data/app, system
     * apps live under /system/app.
     */
    static void install(TemporaryFolder tmp, String pkg, String label, boolean system, int bytes) throws IOException {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        if (system) {
            ai.flags = ApplicationInfo.FLAG_SYSTEM;
            ai.sourceDir = "/system/app/" + label + "/" + label + ".apk";
        } else {
            // TemporaryFolder.newFolder makes data/app/<package> under the test's temporary
            // folder, which is deleted after each test.
            File apk = new File(tmp.newFolder("data", "app", pkg), "base.apk");
            try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
                // setLength gives the file exactly the requested byte count without writing data,
                // so 3 * 1024 bytes shows up as 3.0 KB.
                f.setLength(bytes);
            }
            ai.sourceDir = apk.getPath();
        }
        // publicSourceDir gets the same path, so size lookups find the file whichever field is
        // read.
        ai.publicSourceDir = ai.sourceDir;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(system ? Color.GRAY : Color.GREEN));
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
        // Replaces the AsyncTask executor with one that runs each task on the calling thread, so
        // background loading finishes within the looper idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install(tmp, "com.user.alpha", "Alpha", false, 3 * 1024);
        install(tmp, "com.user.beta", "Beta", false, 2 * 1024);
        install(tmp, "com.android.calendar", "Calendar", true, 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent is accepted here; the tests that pass null launch the screen the way the
        // launcher would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Each controller is kept so tearDown can end every screen a test opened, including the
        // picker opened on top of the whitelist.
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private AddToWhitelistActivity openPicker(WhitelistActivity whitelist) {
        whitelist.findViewById(R.id.add_whitelist_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(whitelist).getNextStartedActivityForResult();
        // The add button must start the picker for a result with request code 1020; the picker is
        // then launched by hand from that same intent.
        assertEquals(1020, request.requestCode);
        return launch(AddToWhitelistActivity.class, request.intent);
    }

    /**
     * Reads package names straight from the adapter items, in the order the picker offers them.
     */
    private static List<String> offered(AddToWhitelistActivity picker) {
        ListView list = picker.findViewById(R.id.add_to_whitelist_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AddWhitelistItem) list.getAdapter().getItem(i)).getPackageName());
        }
        return names;
    }

    /** The text of one view in each row the list's adapter makes. */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so the texts come from the
            // adapter's binding and not from a reused row.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void emptyWhitelistShowsThePlaceholder() {
        WhitelistActivity whitelist = launch(WhitelistActivity.class, null);
        assertEquals(View.VISIBLE, whitelist.findViewById(R.id.ll_whitelist_scan).getVisibility());
        assertEquals(View.GONE, whitelist.findViewById(R.id.whitelist_listview).getVisibility());
    }

    @Test
    public void addingTwoUserAppsStoresAndListsBoth() {
        WhitelistActivity whitelist = launch(WhitelistActivity.class, null);
        AddToWhitelistActivity picker = openPicker(whitelist);

        // Neither this app nor the system app is offered.
        assertEquals(List.of("com.user.alpha", "com.user.beta"), offered(picker));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_whitelist_listview).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.whitelist_scan).getVisibility());
        CheckBox selectAll = picker.findViewById(R.id.add_item_whitelist_checkbox);
        assertTrue(selectAll.isEnabled());
        // Checking select-all must mark every offered item, which the loop below reads from the
        // adapter items.
        selectAll.setChecked(true);
        ListView pickerList = picker.findViewById(R.id.add_to_whitelist_listview);
        for (int i = 0; i < 2; i++) {
            assertTrue(((AddWhitelistItem) pickerList.getAdapter().getItem(i)).isCheck());
        }
        assertEquals(List.of("3.0 KB", "2.0 KB"), texts(pickerList, R.id.item_whitelist_size_app));

        picker.findViewById(R.id.add_whitelist_button).performClick();
        // Both picks are stored in list order, each followed by ';', and the picker finishes
        // itself after saving.
        assertEquals("com.user.alpha;com.user.beta;", prefs.getString(SharedPreferenceUtils.WHITELIST, ""));
        assertTrue(picker.isFinishing());

        // The result is delivered as RESULT_CANCELED, yet the whitelist must still reload and show
        // both apps in place of the placeholder.
        shadowOf(whitelist).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, null);
        ListView list = whitelist.findViewById(R.id.whitelist_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, whitelist.findViewById(R.id.ll_whitelist_scan).getVisibility());
        // Names come from the labels given at install time and sizes from the APK files, in the
        // stored order.
        assertEquals(List.of("Alpha", "Beta"), texts(list, R.id.item_whitelist_name_app));
        assertEquals(List.of("3.0 KB", "2.0 KB"), texts(list, R.id.item_whitelist_size_app));
    }

    @Test
    public void whitelistedAppsAreNotOfferedAgainAndOnlyTappedRowsAreAdded() throws IOException {
        // Gamma is a third user app of 1024 bytes, added so the picker has two rows even with
        // Alpha already whitelisted.
        install(tmp, "com.user.gamma", "Gamma", false, 1024);
        // Alpha is whitelisted before launch, so the picker must leave it out.
        prefs.setString(SharedPreferenceUtils.WHITELIST, "com.user.alpha;");
        WhitelistActivity whitelist = launch(WhitelistActivity.class, null);
        AddToWhitelistActivity picker = openPicker(whitelist);
        assertEquals(List.of("com.user.beta", "com.user.gamma"), offered(picker));

        // Tapping one of two rows checks it and leaves select-all off.
        ListView pickerList = picker.findViewById(R.id.add_to_whitelist_listview);
        // Row 0 is Beta, the first offered app; clicking its container checks only that item.
        View row = pickerList.getAdapter().getView(0, null, pickerList);
        row.findViewById(R.id.item_whitelist_container).performClick();
        // Scrolling hands that row to the other app; the tapped one stays checked.
        pickerList.getAdapter().getView(1, row, pickerList);
        assertFalse(((CheckBox) picker.findViewById(R.id.add_item_whitelist_checkbox)).isChecked());
        picker.findViewById(R.id.add_whitelist_button).performClick();
        // Beta is appended after the Alpha already stored, and the unchecked Gamma is not added.
        assertEquals("com.user.alpha;com.user.beta;", prefs.getString(SharedPreferenceUtils.WHITELIST, ""));
    }

    @Test
    public void pickerWithNothingToAddShowsItsPlaceholder() {
        // Both user apps are already whitelisted, so the picker has nothing to offer.
        prefs.setString(SharedPreferenceUtils.WHITELIST, "com.user.alpha;com.user.beta;");
        // The picker is launched directly here rather than through the whitelist's add button.
        AddToWhitelistActivity picker = launch(AddToWhitelistActivity.class, null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fl_add_whitelist_scan).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.botom_add_to_whitelist_listview).getVisibility());
        // With no rows, select-all is disabled as well as the list being hidden.
        assertFalse(picker.findViewById(R.id.add_item_whitelist_checkbox).isEnabled());
    }
}
