/*
 * Shows the screen that appears after a boost. It loads ads only for non-premium users and routes
 * taps to the cleanup, CPU cooler or share actions. Every exit goes through the overridden finish,
 * which restarts the floating booster service when the overlay permission is granted and the
 * auto-start setting is on.
 */
package com.lorvono.booster.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.util.AdmobNativeAdvanceUtils;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtil;
import com.lorvono.booster.util.SharedPreferenceUtils;

/**
 * Phone already boost page.
 */

public class AlreadyBoostActivity extends BoosterBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_boost);
        // The ad container is shown for everyone; only the ad loading below depends on the premium
        // flag.
        findViewById(R.id.phone_boost_done_ads_container).setVisibility(View.VISIBLE);

        if (!MainActivity.mIsPremium) {
            FbAdsUtil.loadNativeAd(this);
            AdmobNativeAdvanceUtils.refreshAd(this, false);

        }
        //tint icon back on toolbar
        ((ImageView)findViewById(R.id.iv_arrow)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
        //tint icon on card
        ((ImageView)findViewById(R.id.iv_done_man)).setColorFilter(getResources().getColor(R.color.button_blue_normal), PorterDuff.Mode.MULTIPLY);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_bt_up:
                finish();
                break;
            case R.id.more_jc_container:
            case R.id.tv_jc_3:
                // The next screen is started before finishing, so this screen is not left on the
                // back stack.
                startActivity(new Intent(this, CleanUpStartActivity.class));
                finish();
                break;
            case R.id.tv_cpu_3:
            case R.id.more_cpu_container:
                startActivity(new Intent(this, CPUCoolerActivity.class));
                finish();
                break;
            case R.id.tv_share_3:
            case R.id.more_share_container:
                // Sharing does not finish, so the user comes back to this screen.
                AppUtils.shareApp(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The service starts only if both the overlay permission and the FLOATING_BOOSTER_ON
        // setting (default false) allow it.
        if (MainActivity.isSystemAlertPermissionGranted(this)) {
            boolean isAutoStart = SharedPreferenceUtils.getInstance(this).getBoolean(SettingActivity.FLOATING_BOOSTER_ON, false);
            if (isAutoStart) {
                Intent intent = new Intent(this, FloatingViewService.class);
                startService(intent);
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Sends back presses through the overridden finish so the floating-service check runs.
        finish();
    }
}
