/*
 * Stand-in for the separate app-lock program's start screen, which the battery notification's
 * app-lock button opens. That program is not part of this project; this screen only says so.
 */
package com.cleanwiz.applock.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SplashLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(32, 32, 32, 32);
        message.setText("App lock is a separate app and is not installed.");
        setContentView(message);
    }
}
