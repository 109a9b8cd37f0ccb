package com.lorvono.booster;

import android.app.Application;

/**
 * The application. It remembers when the phone was last boosted and when the boost reminder was
 * last posted, for the whole process.
 */
public class BoosterApplication extends Application {
    /**
     * A boost within this window counts as still in effect, the same 30 seconds the phone boost
     * screen waits before scanning again.
     */
    private static final long OPTIMIZED_WINDOW = 30000L;
    private static long lastOptimizedTime;
    private static long lastRemindBoostTime;

    public static void setOptimized() {
        lastOptimizedTime = System.currentTimeMillis();
    }

    public static boolean isOptimized() {
        long elapsed = System.currentTimeMillis() - lastOptimizedTime;
        return lastOptimizedTime != 0 && elapsed >= 0 && elapsed <= OPTIMIZED_WINDOW;
    }

    public static void setRemindBoost() {
        lastRemindBoostTime = System.currentTimeMillis();
    }
}
