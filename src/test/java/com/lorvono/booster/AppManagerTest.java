/*
 * Robolectric tests of the app manager screen against three packages installed through
 * WhitelistTest.install: a user app, a launchable system app and a system app with no launcher
 * entry. setUp installs them, makes AsyncTask work run inline, then builds the activity and drains
 * the main looper, so the scan has finished before any test looks. One test checks what each tab
 * lists, the other the intents a row and its uninstall button send.
 */
package com.lorvono.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AppManagerActivity;
import com.lorvono.booster.model.Child;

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

import java.util.List;

/** App manager (job 12): third-party and system tabs, app details and uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<AppManagerActivity> controller;
    private AppManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs every AsyncTask's background work on the calling thread, so the app scan completes
        // during setup; it must be set before the activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 3 * 1024 = 3072 bytes, which the first test expects to read as "3 kB".
        WhitelistTest.install(tmp, "com.user.alpha", "Alpha", false, 3 * 1024);
        WhitelistTest.install(tmp, "com.android.calendar", "Calendar", true, 0);
        // A system app without a launcher entry is left out.
        WhitelistTest.install(tmp, "com.android.providers", "Providers", true, 0);
        // Gives Calendar a MAIN / LAUNCHER activity, which is what puts it in the system tab while
        // Providers, lacking one, stays out.
        ComponentName launcher = new ComponentName("com.android.calendar", "com.android.calendar.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Fragments come back in tab order: 0 is the third-party list, 1 the system list.
     */
    private ListView tab(int position) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(position).getView().findViewById(R.id.lv_app_manager);
    }

    @Test
    public void tabsListUserAndLaunchableSystemAppsWithSizes() {
        // The scan-finished layout shows and the in-progress one is hidden, proving setup waited
        // for the scan.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_finish_scan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_app_in_scan).getVisibility());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

        ListView thirdParty = tab(0);
        assertEquals(List.of("Alpha"), WhitelistTest.texts(thirdParty, R.id.app_manager_name_app));
        assertEquals(List.of("3 kB"), WhitelistTest.texts(thirdParty, R.id.app_manager_size_app));
        assertFalse(((Child) thirdParty.getAdapter().getItem(0)).isSystem());

        ListView system = tab(1);
        assertEquals(List.of("Calendar"), WhitelistTest.texts(system, R.id.app_manager_name_app));
        // Calendar was installed with size 0, shown as the bare "0" with no unit.
        assertEquals(List.of("0"), WhitelistTest.texts(system, R.id.app_manager_size_app));
    }

    @Test
    public void rowOpensDetailsAndUninstallSendsTheDeleteIntent() {
        ListView thirdParty = tab(0);
        // A fresh row from the adapter, not one on screen; its click listeners still fire.
        View row = thirdParty.getAdapter().getView(0, null, thirdParty);
        ShadowActivity shadow = shadowOf(activity);

        row.performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.user.alpha", details.getDataString());

        assertEquals(View.VISIBLE, row.findViewById(R.id.uninstall).getVisibility());
        row.findViewById(R.id.uninstall).performClick();
        ShadowActivity.IntentForResult delete = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
        assertEquals("package:com.user.alpha", delete.intent.getDataString());
        assertEquals(101, delete.requestCode);

        ListView system = tab(1);
        View systemRow = system.getAdapter().getView(0, null, system);
        // System apps get no uninstall button in their row.
        assertEquals(View.GONE, systemRow.findViewById(R.id.uninstall).getVisibility());
    }
}
