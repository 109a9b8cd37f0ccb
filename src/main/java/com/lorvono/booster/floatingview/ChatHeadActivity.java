package com.lorvono.booster.floatingview;

import android.content.Intent;
import android.os.Bundle;

import com.lorvono.booster.activity.BoosterBaseActivity;

/**
 * Opened from the floating booster's notification: starts the floating service and closes.
 */
public class ChatHeadActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, FloatingViewService.class));
        finish();
    }
}
