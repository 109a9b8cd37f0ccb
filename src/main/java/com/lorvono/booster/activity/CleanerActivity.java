/*
 * Shows the cleaner_activity layout on top of the shared BoosterBaseActivity setup.
 */
package com.lorvono.booster.activity;

import android.os.Bundle;

import com.assistivetouchteam.cleaner.R;

public class CleanerActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity);
    }
}
