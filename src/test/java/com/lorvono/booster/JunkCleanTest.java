/*
 * Robolectric tests of junk clean: files of chosen sizes are written into Robolectric's external
 * storage, and CleanUpStartActivity scans them. The tests then check the list, the found total,
 * which rows come checked, which files clean deletes and the intent it sends to
 * CleanUpDoneActivity. setUp points the public directories at external storage, so the Downloads
 * folder lies under the scanned tree, and it runs AsyncTask work inline. The expected rules are
 * that APK files are listed and checked, downloads listed unchecked, files over 10 MB listed, and
 * other small files left out. Without storage permission the screen asks first and scans once it
 * is resumed with the permission.
 */
package com.lorvono.booster;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.CleanUpDoneActivity;
import com.lorvono.booster.activity.CleanUpStartActivity;
import com.lorvono.booster.floatingview.FloatingViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorvono.booster.BoostTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Junk clean: the scan of external storage, the choice, the deletion and the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * Read and write storage permissions, in the order the screen is expected to request them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int KB = 1024;
    private static final int MB = 1024 * 1024;

    private Application app;
    private File ext;
    private File downloads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on a phone, the public Downloads folder lies inside external storage.
        ext = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        // Resolves to the Download folder inside ext.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The scan's background work runs when the screen starts it; its results come on the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void scanListsJunkAndCleanDeletesCheckedFiles() throws IOException {
        shadowOf(app).grantPermissions(STORAGE);
        // One APK at the root and one in a subfolder, so the scan must walk into folders.
        File apk1 = file(ext, "a.apk", 300 * KB);
        File apk2 = file(new File(ext, "Backup"), "b.apk", 300 * KB);
        File large = file(new File(ext, "Movies"), "big.mp4", 12 * MB);
        // A 1 KB text file, expected to be neither listed nor deleted.
        File small = file(ext, "notes.txt", KB);
        File download = file(downloads, "doc.pdf", 500 * KB);

        // The floating flag is expected to be carried on to the result screen's intent.
        Intent intent = new Intent(app, CleanUpStartActivity.class).putExtra(FloatingViewService.INTENT_FLOATING, true);
        ActivityController<CleanUpStartActivity> controller = Robolectric.buildActivity(CleanUpStartActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CleanUpStartActivity activity = controller.get();

        ListView list = activity.findViewById(R.id.cleaner_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(row(list, i), R.id.cleaner_item_name));
        }
        assertEquals(4, names.size());
        assertTrue(names.containsAll(Arrays.asList("a.apk", "b.apk", "doc.pdf", "big.mp4")));
        // 2 x 300 KB + 500 KB + 12 MB = 13.07 MB
        assertEquals("Total found: 13.1MB", text(activity.getWindow().getDecorView(), R.id.clean_up_start_total_found));

        // The APK files come checked; the user adds the download and leaves the large file.
        View downloadRow = row(list, names.indexOf("doc.pdf"));
        assertFalse(((CheckBox) downloadRow.findViewById(R.id.cleaner_item_checkbox)).isChecked());
        assertTrue(((CheckBox) row(list, names.indexOf("a.apk")).findViewById(R.id.cleaner_item_checkbox)).isChecked());
        downloadRow.findViewById(R.id.cleaner_item_checkbox).performClick();
        activity.findViewById(R.id.cleaner_button_clean).performClick();

        assertFalse(apk1.exists());
        assertFalse(apk2.exists());
        assertFalse(download.exists());
        // The unchecked large file and the unlisted small file survive.
        assertTrue(large.exists());
        assertTrue(small.exists());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanUpDoneActivity.class.getName(), next.getComponent().getClassName());
        // 600 KB + 500 KB = 1.07 MB freed
        assertEquals("1.1 MB", next.getStringExtra("size"));
        assertTrue(next.getBooleanExtra(FloatingViewService.INTENT_FLOATING, false));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // The done screen gets the same intent and splits the "1.1 MB" size into the number and
        // "MB Freed".
        ActivityController<CleanUpDoneActivity> done = Robolectric.buildActivity(CleanUpDoneActivity.class, next).setup();
        View root = done.get().getWindow().getDecorView();
        assertEquals("1.1", text(root, R.id.clean_up_done_tv_result));
        assertEquals("MB Freed", text(root, R.id.clean_up_done_tv_result_mb));
        done.pause().stop().destroy();
    }

    @Test
    public void withoutStoragePermissionScanAsksFirst() throws IOException {
        shadowOf(app).denyPermissions(STORAGE);
        file(ext, "a.apk", 300 * KB);

        ActivityController<CleanUpStartActivity> controller = Robolectric.buildActivity(CleanUpStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CleanUpStartActivity activity = controller.get();
        // Both permissions are requested in STORAGE's order, and the list stays hidden until a
        // scan.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ListView list = activity.findViewById(R.id.cleaner_listview);
        assertEquals(View.GONE, list.getVisibility());

        // Granted in the system dialog: the screen comes back and scans.
        shadowOf(app).grantPermissions(STORAGE);
        // Pausing and resuming stands for the return from the permission dialog; the resumed
        // screen scans with the granted permission.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only the one APK is found.
        assertEquals(1, list.getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void largeMeansOverTenMegabytesAndEachFileIsListedOnce() throws IOException {
        shadowOf(app).grantPermissions(STORAGE);
        // Exactly 10 MB is not over the limit, so this file is not listed.
        file(ext, "exact.bin", 10 * MB);
        // Found both by the storage walk and as a download.
        file(downloads, "huge.zip", 11 * MB);

        ActivityController<CleanUpStartActivity> controller = Robolectric.buildActivity(CleanUpStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CleanUpStartActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.cleaner_listview);
        // huge.zip is listed once, and the 11.0MB total shows it was counted once rather than as
        // 22.0MB.
        assertEquals(1, list.getCount());
        assertEquals("huge.zip", text(row(list, 0), R.id.cleaner_item_name));
        assertEquals("Total found: 11.0MB", text(activity.getWindow().getDecorView(), R.id.clean_up_start_total_found));
        controller.pause().stop().destroy();
    }

    /**
     * Creates the parent folders, then sets the file's length to the given byte count, growing or
     * cutting an existing file; no content is written.
     */
    private static File file(File dir, String name, long length) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    /**
     * Builds a fresh row view for a position, not the one the list shows.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
