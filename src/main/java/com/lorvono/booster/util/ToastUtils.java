package com.lorvono.booster.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.assistivetouchteam.cleaner.R;

public class ToastUtils {
    /**
     * One Toast is reused for every message, so a new message replaces the text on screen instead
     * of queueing another toast.
     */
    private static Toast toast;

    public static void showToast(Context context, String text, int duration) {
        // The first call fixes the duration and position. Later calls change only the text. The
        // application context is kept, so the shared toast holds no screen.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
            toast.setGravity(Gravity.BOTTOM, 0, 130);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToastBoosted(Context context) {
        showToast(context, context.getString(R.string.device_in_good), Toast.LENGTH_SHORT);
    }
}
