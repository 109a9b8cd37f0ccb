/*
 * Launches MainActivity on a phone reporting 4 GB of RAM with 1.5 GB free, then prints every
 * visible non-empty text on its screen. It then renders the screen into a 320 by 470 bitmap and
 * saves it as a PNG. Native graphics mode is what makes drawing produce real pixels in the bitmap.
 * The only assertion is that the saved file is not empty.
 */
package com.lorvono.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvono.booster.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the launcher's MainActivity), prints what its screen shows
 * and writes a picture of it to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone: 4 GB of RAM, 1.5 GB of it free.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1048576, so 4096 << 20 is 4 GB and 1536 << 20 is 1.5
        // GB.
        memoryInfo.totalMem = 4096L << 20;
        memoryInfo.availMem = 1536L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("MainActivity shows:" + shown);

        // The view tree has no real window size, so it is measured and laid out at exactly 320 by
        // 470 pixels before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/main.png");
        // mkdirs creates target/screens if it is missing, so opening the output stream does not
        // fail.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
        // A non-empty file only shows that something was encoded; the picture's contents are not
        // checked.
        assertTrue(out.length() > 0);
    }

    /**
     * Walks the view tree depth first and appends each visible non-empty text on a new indented
     * line, in tree order.
     */
    private static void collectTexts(View view, StringBuilder shown) {
        // A view that is invisible or gone is skipped together with all its children, so hidden
        // texts never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), shown);
            }
        }
    }
}
