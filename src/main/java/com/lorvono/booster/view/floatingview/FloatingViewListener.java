package com.lorvono.booster.view.floatingview;

/**
 * Told by FloatingViewManager when the user ends the floating view.
 */
public interface FloatingViewListener {

    /**
     * The floating view was dropped on the trash icon.
     */
    void onFinishFloatingView();
}
