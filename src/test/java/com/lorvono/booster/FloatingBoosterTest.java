/*
 * Robolectric tests of the floating RAM bubble service and of the screen that starts it. The
 * service is expected to add two window views, the trash first and the bubble second, with the
 * bubble showing the share of RAM in use from the ActivityManager shadow's memory info. A timer on
 * another thread refreshes that figure, so tests sleep in real time and then idle the main looper.
 * Dragging the bubble swaps its look and shows the trash, and dropping it on the trash stops the
 * service. Destroying the service removes both views and ends the refresh.
 */
package com.lorvono.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.floatingview.ChatHeadActivity;
import com.lorvono.booster.floatingview.FloatingViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Floating booster (job 13): the RAM bubble over other apps and its trash. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBoosterTest {
    /**
     * Bytes in a gigabyte, as MemoryInfo holds bytes.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 1 GB free of 4 GB means 3 GB in use, which the bubble shows as "75".
        setRam(1 * GB, 4 * GB);
    }

    /**
     * Replaces the memory info the shadow reports; the bubble shows it only after its next
     * refresh.
     */
    private void setRam(long avail, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Views added through the WindowManager, in the order they were added.
     */
    private List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The refresh timer runs on its own thread and posts to the main looper. */
    private static void waitForRefresh(long millis) throws InterruptedException {
        // The sleep must outlast the timer's next tick, or the idle finds nothing posted to run.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float centerX(View view) {
        // Centre of a window view in the coordinates its WindowManager params use: params x plus
        // half the view's width.
        return ((WindowManager.LayoutParams) view.getLayoutParams()).x + view.getWidth() / 2f;
    }

    private static float centerY(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).y + view.getHeight() / 2f;
    }

    @Test
    public void bubbleShowsRamAndEndsWhenDroppedOnTheTrash() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews();
        // Index 0 is expected to be the trash and index 1 the bubble.
        assertEquals(2, views.size());
        View trash = views.get(0);
        View bubble = views.get(1);
        TextView percent = bubble.findViewById(R.id.chatheadview_text);
        waitForRefresh(300);
        assertEquals("75", percent.getText().toString());
        // 2 GB free of 4 GB gives 50; 2100 ms leaves room for the next refresh.
        setRam(2 * GB, 4 * GB);
        waitForRefresh(2100);
        assertEquals("50", percent.getText().toString());

        // Dragging shows the moving look and the trash.
        View normal = bubble.findViewById(R.id.floating_view_container_normal);
        View moving = bubble.findViewById(R.id.floating_view_imageview_moving);
        float startX = centerX(bubble);
        float startY = centerY(bubble);
        touch(bubble, MotionEvent.ACTION_DOWN, startX, startY);
        // Moves 100 px right and 100 px up from the bubble's centre.
        touch(bubble, MotionEvent.ACTION_MOVE, startX + 100, startY - 100);
        assertEquals(View.VISIBLE, moving.getVisibility());
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, trash.getVisibility());

        // Dropped away from the trash it rests again.
        touch(bubble, MotionEvent.ACTION_UP, startX + 100, startY - 100);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, trash.getVisibility());
        // Dropped away from the trash, the service keeps running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        startX = centerX(bubble);
        startY = centerY(bubble);
        touch(bubble, MotionEvent.ACTION_DOWN, startX, startY);
        // Moving onto the trash's centre and lifting there makes the service stop itself.
        touch(bubble, MotionEvent.ACTION_MOVE, centerX(trash), centerY(trash));
        touch(bubble, MotionEvent.ACTION_UP, centerX(trash), centerY(trash));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the service removes both window views.
        assertTrue(windowViews().isEmpty());

        // The ended bubble is no longer refreshed.
        setRam(3 * GB, 4 * GB);
        waitForRefresh(2100);
        // 3 GB free would read 25, but the text stays at the last shown value.
        assertEquals("50", percent.getText().toString());
    }

    @Test
    public void withoutOverlayPermissionNothingIsDrawn() {
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class).create().startCommand(0, 1);
        // Without overlay permission the service adds no window view.
        assertTrue(windowViews().isEmpty());
        controller.destroy();
    }

    @Test
    public void notificationScreenStartsTheBubbleService() {
        ActivityController<ChatHeadActivity> controller = Robolectric.buildActivity(ChatHeadActivity.class).setup();
        // Opening the screen starts the bubble service and closes the screen at once.
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
