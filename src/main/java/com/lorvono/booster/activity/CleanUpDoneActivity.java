/*
 * Shows the result screen after a junk clean, reporting how much space was freed and then, for
 * non-premium users, giving way to an ad area. onCreate reads the freed size from the launching
 * intent, splits it into a number and a unit for the labels, and recolours the views in the
 * junk-clean palette. A progress-ring sweep runs first; when it ends, the rocket icon is swapped
 * for a tick whose own animation, on finishing, hides the done area and reveals the ads. Every way
 * out of the screen goes through finish(), which may restart the floating button service before
 * closing.
 */
package com.lorvono.booster.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.customprogressbar.HoloCircularProgressBar;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.util.AdmobNativeAdvanceUtils;
import com.lorvono.booster.util.AdsUtil;
import com.lorvono.booster.util.AppLovinUtil;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtil;
import com.lorvono.booster.util.SharedPreferenceUtils;

public class CleanUpDoneActivity extends BoosterBaseActivity implements View.OnClickListener {
    private HoloCircularProgressBar mHoloCircularProgressBarCleanDone;
    /**
     * Holds the ring animator; animate() replaces it on each call, and onCreate calls it once.
     */
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private TextView tvResult;
    private TextView tvResult2;
    private TextView tvResultType;
    private AnimationDrawable rocketAnimation;
    private ImageView ivRocket;
    private ImageView ivTick;
    private Animation ivDoneAnim;
    private Animation ivGoneAnim;
    private ViewGroup fbAdsContainer;
    private ViewGroup ivDoneContainer;
    private ViewGroup parentAds;
    private FrameLayout cleanDoneIconContainer;
    private boolean isFloatingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost_done);

        // MainActivity.mIsPremium is read once here, so ads requested here match the premium state
        // at creation time.
        if (!MainActivity.mIsPremium) {
            AdsUtil.loadADsIfNeed(this);
            FbAdsUtil.loadAdIfNeed(this);
            AdmobNativeAdvanceUtils.refreshAd(this, false);
            FbAdsUtil.loadNativeAd(this);
            AppLovinUtil.loadMrect(this);
        }

        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);

        ivRocket = (ImageView) findViewById(R.id.clean_done_iv_rocket);
        ivRocket.setImageResource(R.drawable.ic_junk_clean);

        mHoloCircularProgressBarCleanDone = (HoloCircularProgressBar) findViewById(R.id.clean_done_holoCircularProgressBar);
        // Sweeps the ring from 0 to full (1f) over 2000 ms; the end of this sweep starts the tick
        // animation.
        animate(mHoloCircularProgressBarCleanDone, null, 1f, 2000);
        mHoloCircularProgressBarCleanDone.setMarkerProgress(1f);

        ivDoneContainer = (ViewGroup) findViewById(R.id.phone_boost_done_iv_done_container);
        fbAdsContainer = (ViewGroup) findViewById(R.id.phone_boost_done_ads_container);
        parentAds = (ViewGroup) findViewById(R.id.parent_ads);

        // The "size" extra must hold a value and a unit separated by a space, e.g. "12.5 MB" gives
        // "12.5", "MB Freed" and "Freed 12.5 MB". A missing extra throws NullPointerException, and
        // a string without a space throws ArrayIndexOutOfBoundsException at index 1.
        String size = getIntent().getStringExtra("size");
        String sizeValue = size.split(" ")[0];
        String sizeUnit = size.split(" ")[1];
        tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        tvResultType = (TextView) findViewById(R.id.clean_up_done_tv_result_mb);
        tvResult.setText(sizeValue);
        tvResultType.setText(sizeUnit + " Freed");
        tvResult2 = (TextView) findViewById(R.id.tv_result_2);
        tvResult2.setText("Freed " + size);

        ivTick = (ImageView) findViewById(R.id.clean_done_iv_tick);
        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);

        // Runs when the tick animation ends, the last step of the ring-then-tick chain started by
        // animate().
        ivDoneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!MainActivity.mIsPremium) {
                    // After a 500 ms pause the done area is replaced by the ad parent; premium
                    // users keep the done area and never see the ad parent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivDoneContainer.setVisibility(View.GONE);
                            parentAds.setVisibility(View.VISIBLE);
                            // The inner ad container is shown only if at least one of the three ad
                            // sources reports a loaded ad; otherwise it keeps the visibility the
                            // layout gave it.
                            if (FbAdsUtil.isNativeAdsLoaded() || AdmobNativeAdvanceUtils.isNativeAdsLoaded || AppLovinUtil.isMrectLoaded) {
                                fbAdsContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // Remaining calls only swap colours, strings and backgrounds so the screen uses the
        // junk-clean palette.
        tvResult.setTextColor(getResources().getColor(R.color.bg_junk_clean));

        mHoloCircularProgressBarCleanDone.setProgressBackgroundColor(getResources().getColor(R.color.progress_bg_junk));
        mHoloCircularProgressBarCleanDone.setProgressColor(getResources().getColor(R.color.progress_color_junk));
        ((TextView) findViewById(R.id.activity_add_mode_tv_title_1)).setText(R.string.junk_clean_1);
        ((TextView) findViewById(R.id.activity_add_mode_tv_title_2)).setText(R.string.junk_clean_2);

        // Hides more_jc_container, the suggestion entry that this screen does not offer.
        findViewById(R.id.more_jc_container).setVisibility(View.GONE);

        findViewById(R.id.ic_memory_boost_container).setBackgroundColor(getResources().getColor(R.color.more_clean));
        ((TextView) findViewById(R.id.tv_mb_3)).setTextColor(getResources().getColor(R.color.more_clean));
        ((ImageView) findViewById(R.id.iv_arrow)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.clean_done_iv_rocket)).setColorFilter(getResources().getColor(R.color.progress_color_junk), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.clean_done_iv_tick)).setColorFilter(getResources().getColor(R.color.progress_color_junk), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_done_man)).setColorFilter(getResources().getColor(R.color.progress_color_junk), PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.clean_done_iv_rocket).setBackgroundResource(R.drawable.ic_complete_bg_junk);
        findViewById(R.id.clean_done_iv_tick).setBackgroundResource(R.drawable.ic_complete_bg_junk);

    }

    /**
     * Builds an ObjectAnimator on the bar's "progress" property from 0 to the target over the
     * given duration. The built-in end listener pins the final value, hides the rocket, shows the
     * tick and starts ivDoneAnim; an optional extra listener is added after it, and the marker is
     * set to the target before starting.
     */
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {

        mProgressBarAnimatorCleanDone = ObjectAnimator.ofFloat(progressBar, "progress", 0, progress);
        mProgressBarAnimatorCleanDone.setDuration(duration);

        mProgressBarAnimatorCleanDone.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Sets the exact target on end so the ring does not rest on the last interpolated
                // frame.
                progressBar.setProgress(progress);
                ivRocket.setVisibility(View.GONE);
                ivTick.setVisibility(View.VISIBLE);
                ivTick.startAnimation(ivDoneAnim);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }

        });

        // onCreate passes null, so only the built-in end listener runs there.
        if (listener != null) {
            mProgressBarAnimatorCleanDone.addListener(listener);
        }

        mProgressBarAnimatorCleanDone.reverse();
        // Copies each animated frame value into the bar so the ring is redrawn during the sweep.
        mProgressBarAnimatorCleanDone.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Float) animation.getAnimatedValue());

                Log.d("XXXXXXXX", "" + animation.getAnimatedValue());
            }
        });

        progressBar.setMarkerProgress(progress);
        mProgressBarAnimatorCleanDone.start();
    }

    @Override
    public void onClick(View v) {
        // Suggestion entries open another tool and close this screen; share keeps it open; the
        // done and back controls only close it.
        switch (v.getId()) {
            case R.id.more_mb_container:
            case R.id.tv_mb_3:
                // AppUtils.isAndroid26() decides which of the two phone-boost screens is opened.
                if (AppUtils.isAndroid26()) {
                    startActivity(new Intent(this, PhoneBoostDoneActivity.class));
                } else {
                    startActivity(new Intent(this, PhoneBoostActivity.class));
                }
                // Closing here routes through the finish() override, so the floating service check
                // also runs on these paths.
                finish();
                break;
            case R.id.more_cpu_container:
            case R.id.tv_cpu_3:
                startActivity(new Intent(this, CPUCoolerActivity.class));
                finish();
                break;
            case R.id.more_share_container:
            case R.id.tv_share_3:
                AppUtils.shareApp(this);
                break;
            case R.id.setting_bt_up:
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Restarts FloatingViewService only if the overlay permission is granted and the
        // FLOATING_BOOSTER_ON setting is true; the setting defaults to false when absent.
        if (MainActivity.isSystemAlertPermissionGranted(CleanUpDoneActivity.this) && SharedPreferenceUtils.getInstance(this).getBoolean(SettingActivity.FLOATING_BOOSTER_ON, false)) {
            Intent i = new Intent(CleanUpDoneActivity.this, FloatingViewService.class);
            startService(i);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routes back presses through finish() so the floating service check runs before the
        // screen closes.
        finish();
    }
}
