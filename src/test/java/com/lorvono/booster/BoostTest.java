/*
 * Robolectric tests that drive the phone boost screen, its result screen and the CPU cooler
 * against a simulated phone, and check what each lists, shows, starts and kills. The Phone shadow
 * keeps static maps from pid to PSS and from package to pids, a list of killed packages and the
 * memory totals; killing a package removes its pids and adds their memory back to the free total.
 * Each test first goes through setUp, which moves the clock on and clears that static state. It
 * then installs packages, starts their processes with run and sets the whitelist before building
 * an activity. Background AsyncTask work runs inline unless a test swaps the executor.
 */
package com.lorvono.booster;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AlreadyBoostActivity;
import com.lorvono.booster.activity.CPUCoolerActivity;
import com.lorvono.booster.activity.CleanUpStartActivity;
import com.lorvono.booster.activity.PhoneBoostActivity;
import com.lorvono.booster.activity.PhoneBoostDoneActivity;
import com.lorvono.booster.model.PhoneBoostItem;
import com.lorvono.booster.util.SharedPreferenceUtils;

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
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone boost, its result screen and the CPU cooler, on apps and processes the test installs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.Phone.class, instrumentedPackages = "com.lorvono.booster")
public class BoostTest {
    /**
     * The app's own package; tests give it a running process and expect it to be neither listed
     * nor killed.
     */
    static final String OWN = "com.assistivetouchteam.cleaner";
    /**
     * Bytes in a megabyte, since the MemoryInfo totals are held in bytes.
     */
    static final long MB = 1024 * 1024;
    /**
     * Days already added to the clock; startPhone pre-increments it, so the first test moves the
     * clock on by one day, the second by two, and so on.
     */
    private static int sDays;

    /**
     * The phone's memory: each running process has a PSS, and killing a package frees the memory
     * of its processes. Robolectric's own ActivityManager answers null for process memory.
     */
    @Implements(ActivityManager.class)
    public static class Phone extends ShadowActivityManager {
        /**
         * PSS in kB by pid, filled by run; a pid with no entry reports 0.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        /**
         * Pids by package; killing a package removes its entry, so a second kill of it frees
         * nothing until run adds it again.
         */
        static final Map<String, List<Integer>> pids = new HashMap<>();
        /**
         * Every package passed to killBackgroundProcesses, in call order and with repeats; tests
         * compare it either as is or sorted.
         */
        static final List<String> killed = new ArrayList<>();
        /**
         * Memory totals in bytes that getMemoryInfo copies out and that kills raise.
         */
        static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

        /**
         * Builds one Debug.MemoryInfo per requested pid, in the same order, filling only dalvikPss
         * from pssKb: with pssKb {1002=200}, asking for [1002, 9] gives dalvikPss 200 and 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pidList) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pidList.length];
            for (int i = 0; i < pidList.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pidList[i]);
                infos[i].dalvikPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        /**
         * Copies only the total and free bytes; other fields of the caller's object are left as
         * they were.
         */
        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
            outInfo.totalMem = memory.totalMem;
            outInfo.availMem = memory.availMem;
        }

        /**
         * Records the package even when it has no processes, then frees the memory of each of its
         * pids.
         */
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            List<Integer> list = pids.remove(packageName);
            if (list != null) {
                for (int pid : list) {
                    // PSS is in kB and availMem in bytes, so a 100 kB process adds 102400 bytes.
                    // Each pid listed under a package must still have a pssKb entry, which run
                    // keeps true by filling both maps together.
                    memory.availMem += pssKb.remove(pid) * 1024L;
                }
            }
        }

        /**
         * Clears all shared state, and starts every test with 4000 MB total and 2000 MB free.
         */
        static void startOver() {
            pssKb.clear();
            pids.clear();
            killed.clear();
            memory.totalMem = 4000 * MB;
            memory.availMem = 2000 * MB;
        }
    }

    private Application app;

    /**
     * Runs before each test, so Phone's static maps and kill list start empty and the clock has
     * moved past the previous test's boost times.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        startPhone();
    }

    /**
     * The app's own classes are instrumented so that its clock is the phone's. That clock restarts
     * with every test while the app's boost times are static, so each test starts a day after the
     * last one.
     */
    static void startPhone() {
        // The pre-increment makes sDays 1 in the first test, so the advance is never zero.
        ShadowSystemClock.advanceBy(Duration.ofDays(++sDays));
        Phone.startOver();
        // Runs each AsyncTask's background work at once on the calling thread, so a screen's scan
        // finishes during setup and its results wait only for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Registers an installed package with the shadow PackageManager. A system app gets FLAG_SYSTEM
     * and a /system/app path, and a user app a /data/app path; each is labelled from its name and
     * given a plain green icon.
     */
    static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label(pkg);
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        info.applicationInfo.sourceDir = (system ? "/system/app/" : "/data/app/") + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    /**
     * Takes the text after the last dot and upper-cases it: "com.test.alpha" gives "ALPHA"; a name
     * with no dot is upper-cased whole.
     */
    static String label(String pkg) {
        return pkg.substring(pkg.lastIndexOf('.') + 1).toUpperCase();
    }

    /** Runs the packages' services, one process each, with the given PSS in kB. */
    static void run(Object... pkgAndKb) {
        // Arguments come in pairs of a String package and an Integer kB; a wrong type throws
        // ClassCastException, and an odd count throws on the missing kB.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < pkgAndKb.length; i += 2) {
            String pkg = (String) pkgAndKb[i];
            // i steps by 2, so pids are 1000, 1002, 1004 and so on, restarting at 1000 on every
            // call. In the already-boosted test the later run for com.test.late takes pid 1000 and
            // overwrites the PSS the system app had under it.
            int pid = 1000 + i;
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Work");
            service.pid = pid;
            service.process = pkg;
            services.add(service);
            Phone.pssKb.put(pid, (Integer) pkgAndKb[i + 1]);
            // Each package gets a single pid, replacing any earlier list for it.
            Phone.pids.put(pkg, new ArrayList<>(Arrays.asList(pid)));
        }
        // setServices replaces the whole service list, so a later call drops the services of
        // packages it does not name, while their pssKb and pids entries stay.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE)).setServices(services);
    }

    /**
     * Stores the whitelist preference as given; tests write package names each followed by ';'.
     */
    static void whitelist(String value) {
        SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setString(SharedPreferenceUtils.WHITELIST, value);
    }

    /**
     * Runs the main-looper tasks due within the given time and moves the clock by that much;
     * idle(0) runs only what is already due, such as posted scan results.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the text of a TextView under root; the id must name a TextView or the cast throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the adapter item for a package by checking every position; returns null when the
     * package is not listed.
     */
    private static PhoneBoostItem item(ListView list, String pkg) {
        for (int i = 0; i < list.getCount(); i++) {
            PhoneBoostItem item = (PhoneBoostItem) list.getAdapter().getItem(i);
            if (item.getPackageName().equals(pkg)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new row for each position, without a recycled view, and matches it by the label
     * shown in its name field, so two packages with the same last segment would match the first.
     * Returns that row's checkbox, or null when no row shows the label.
     */
    private static CheckBox rowCheckBox(ListView list, String pkg) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.phone_boost_name_app).equals(label(pkg))) {
                return row.findViewById(R.id.phone_boost_checkbox);
            }
        }
        return null;
    }

    /**
     * Pops the next started intent from the activity's shadow, so a second call sees the following
     * start; returns its class name, or null when nothing was started.
     */
    private String startedClass(ActivityController<?> controller) {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void phoneBoostListsRunningAppsAndCleansTheCheckedOnes() {
        install("com.test.alpha", false);
        install("com.test.beta", false);
        install("com.test.gamma", false);
        install("com.test.system", true);
        // Five processes run: three user apps, a system app and this app's own package, and only
        // the three user apps are expected in the list.
        run("com.test.alpha", 100, "com.test.beta", 200, "com.test.gamma", 300, "com.test.system", 4096, OWN, 512);
        // gamma is whitelisted, so it is still listed and counted in the total but comes
        // unchecked.
        whitelist("com.test.gamma;");

        ActivityController<PhoneBoostActivity> controller = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        // Delivers the scan results posted to the main looper.
        idle(0);
        PhoneBoostActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.phoneboost_listview);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getCount());
        assertTrue(item(list, "com.test.alpha").isCheck());
        assertTrue(item(list, "com.test.beta").isCheck());
        assertFalse(item(list, "com.test.gamma").isCheck());
        assertFalse(rowCheckBox(list, "com.test.gamma").isChecked());
        // Position 1 is expected to hold beta's 200 kB, so the rows keep the order run gave them.
        assertEquals("200 KB", text(list.getAdapter().getView(1, null, list), R.id.phone_boost_size_app));
        // 100 + 200 + 300 KB, the whitelisted app included.
        assertEquals("600", text(root, R.id.phone_boost_total_size));
        assertEquals("KB", text(root, R.id.phone_boost_type));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_button_stop).getVisibility());

        activity.findViewById(R.id.activity_main_button_clean).performClick();
        // Clean kills just the checked rows, in list order, and leaves gamma, the system app and
        // this app alone.
        assertEquals(Arrays.asList("com.test.alpha", "com.test.beta"), Phone.killed);
        assertEquals(PhoneBoostDoneActivity.class.getName(), startedClass(controller));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Within 30 s the scan is skipped even though apps still run.
        idle(29000);
        ActivityController<PhoneBoostActivity> again = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        // The skipped scan sends the user to the already-boosted screen and closes this one.
        assertEquals(AlreadyBoostActivity.class.getName(), startedClass(again));
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
    }

    @Test
    public void rowCheckBoxesDecideWhatCleanKills() {
        install("com.test.one", false);
        install("com.test.two", false);
        run("com.test.one", 1024, "com.test.two", 1024);
        whitelist("com.test.two;");
        ActivityController<PhoneBoostActivity> controller = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        idle(0);
        ListView list = controller.get().findViewById(R.id.phoneboost_listview);
        // Each click flips a row's check: one goes from checked to unchecked and the whitelisted
        // two from unchecked to checked, so the whitelist only sets the starting state.
        rowCheckBox(list, "com.test.one").performClick();
        rowCheckBox(list, "com.test.two").performClick();
        controller.get().findViewById(R.id.activity_main_button_clean).performClick();
        assertEquals(Arrays.asList("com.test.two"), Phone.killed);
        controller.pause().stop().destroy();
    }

    @Test
    public void alreadyBoostedWhenNothingRunsAndForThirtySecondsAfterAClean() {
        install("com.test.system", true);
        run("com.test.system", 4096, OWN, 512);
        ActivityController<PhoneBoostActivity> controller = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        idle(0);
        // With only a system app and this app running there is nothing to list, so the screen goes
        // straight to the already-boosted screen.
        assertEquals(AlreadyBoostActivity.class.getName(), startedClass(controller));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // A user app started after that first screen has closed.
        install("com.test.late", false);
        run("com.test.late", 1024);
        controller = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        idle(0);
        controller.get().findViewById(R.id.activity_main_button_clean).performClick();
        assertEquals(PhoneBoostDoneActivity.class.getName(), startedClass(controller));
        controller.pause().stop().destroy();
        // 30001 ms is just past the 30 s window after the clean, so the next screen scans again.
        idle(30001);
        // The kill removed late's pid and PSS, so run restores them before the new scan.
        run("com.test.late", 1024);
        controller = Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        idle(0);
        // No redirect this time, and the one user app is listed.
        assertNull(startedClass(controller));
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.phoneboost_listview)).getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void resultScreenStopsEveryUserAppButThisOneAndShowsTheirNames() {
        install("com.test.user1", false);
        install("com.test.user2", false);
        install("com.test.system", true);
        List<Runnable> work = new ArrayList<>();
        // Background work is queued instead of run, so none of the names shown while apps are
        // stopped is set before the watcher below is attached.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ActivityController<PhoneBoostDoneActivity> controller = Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup();
        PhoneBoostDoneActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Collects every text the app-name field takes.
        final List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.clean_up_done_tv_app_name)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Runs the queued work on this thread; idle(0) then delivers what it posted to the main
        // looper.
        for (Runnable runnable : work) {
            runnable.run();
        }
        idle(0);
        // Both user apps are stopped and the system app is not; the order is not fixed, so both
        // lists are compared sorted.
        assertEquals(Arrays.asList("com.test.user1", "com.test.user2"), sorted(Phone.killed));
        // The label of each stopped app passes through the name field.
        assertEquals(Arrays.asList("USER1", "USER2"), sorted(shown));
        assertEquals(View.GONE, activity.findViewById(R.id.clean_up_done_tv_result).getVisibility());
        // Instead of a freed size, the second result field reads "Optimize" and the first is
        // hidden.
        assertEquals("Optimize", text(root, R.id.clean_up_done_tv_result_mb));

        // The ring fills, then the rocket gives way to the tick.
        idle(2500);
        assertEquals(View.GONE, activity.findViewById(R.id.clean_done_iv_rocket).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_done_iv_tick).getVisibility());

        // Share opens a chooser and keeps the screen open, while the CPU card opens the cooler and
        // closes it.
        activity.findViewById(R.id.tv_share_3).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.more_cpu_container).performClick();
        assertEquals(CPUCoolerActivity.class.getName(), startedClass(controller));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // A new screen is built because the first has finished. The executor still queues into
        // work, so this screen's background work is never run and only the junk-clean card's click
        // is checked.
        controller = Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup();
        controller.get().findViewById(R.id.more_jc_container).performClick();
        assertEquals(CleanUpStartActivity.class.getName(), startedClass(controller));
        controller.pause().stop().destroy();
    }

    @Test
    public void cpuCoolerStopsUserAppsEachTimeAndReachesItsDoneText() {
        install("com.test.hot1", false);
        install("com.test.hot2", false);
        install("com.test.system", true);
        install("com.test.kept", false);
        whitelist("com.test.kept;");
        // Two passes check that a second launch stops the same apps again; the kill list is
        // cleared before each pass.
        for (int time = 0; time < 2; time++) {
            Phone.killed.clear();
            // No processes are started with run, yet both hot user apps are expected to be
            // stopped, while the system app and the whitelisted kept app are not.
            ActivityController<CPUCoolerActivity> controller = Robolectric.buildActivity(CPUCoolerActivity.class).setup();
            CPUCoolerActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            idle(0);
            assertEquals(Arrays.asList("com.test.hot1", "com.test.hot2"), sorted(Phone.killed));
            // One flying icon per stopped app, in the first two containers.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.charge_boost_container_1)).getChildCount());
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.charge_boost_container_2)).getChildCount());

            // After 3.5 s of animation the done text, the notice and the done icon are shown.
            idle(3500);
            assertEquals(app.getString(R.string.cpu_result), text(root, R.id.clean_up_done_tv_result));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_up_done_tv_notice).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_done_iv_done).getVisibility());
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sorts a copy, so the shared kill list keeps its call order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
