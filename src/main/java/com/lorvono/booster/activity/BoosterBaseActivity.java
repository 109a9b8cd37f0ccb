package com.lorvono.booster.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Each screen draws its own bar, so the theme has no action bar.
 */
public class BoosterBaseActivity extends AppCompatActivity {
}
