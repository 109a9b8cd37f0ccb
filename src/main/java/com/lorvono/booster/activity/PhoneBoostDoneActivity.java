/*
 * Shows the result screen after a phone boost, then hands over to ads or the next tool. When
 * AppUtils.isAndroid26() is true, ClearAllAppTask asks the system to kill background processes of
 * each non-system app and shows each app label as it goes. Otherwise the screen shows a freed-MB
 * figure taken from the "size" extra or from AppUtils.phoneBoost. A 2000 ms progress-bar animation
 * ends by swapping the rocket for a tick and playing the tick animation. For non-premium users,
 * the end of that animation reveals the ad area 500 ms later. Every exit goes through finish(),
 * which may restart the floating service.
 */
package com.lorvono.booster.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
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

import java.util.List;

public class PhoneBoostDoneActivity extends BoosterBaseActivity implements View.OnClickListener {

    /**
     * Played on the tick when the progress animation ends; its end listener reveals the ad area.
     */
    private Animation ivDoneAnim;
    private Animation ivGoneAnim;
    private ImageView ivRocket;
    private ImageView ivTick;
    private HoloCircularProgressBar mHoloCircularProgressBarCleanDone;
    /**
     * Replaced on every animate() call; only the latest animator is kept.
     */
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private TextView tvResult;
    private TextView tvResultMb;
    private TextView tvResultDetails;
    private TextView tvResult2;
    private ViewGroup ivDoneContainer;
    private ViewGroup fbAdsContainer;
    private ViewGroup parentAds;
    private FrameLayout cleanDoneIconContainer;
    private AnimationDrawable rocketAnimation;
    /**
     * Read from the launching intent; defaults to false when the extra is absent.
     */
    private boolean isFloatingButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost_done);
        // Ad loading starts here, before the animations, so ads have the full animation time (2000
        // ms plus the tick animation plus 500 ms) to load before the ad area is shown.
        if (!MainActivity.mIsPremium){
            AdsUtil.loadADsIfNeed(this);
            FbAdsUtil.loadAdIfNeed(this);
            FbAdsUtil.loadNativeAd(this);
            AdmobNativeAdvanceUtils.refreshAd(this, false);
            AppLovinUtil.loadMrect(this);
        }
        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);
        tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        tvResultMb = (TextView) findViewById(R.id.clean_up_done_tv_result_mb);
        tvResultDetails = (TextView) findViewById(R.id.clean_up_done_tv_app_name);
        tvResult2 = (TextView) findViewById(R.id.tv_result_2);
        if (AppUtils.isAndroid26()) {
            // Runs on a worker thread while the progress animation plays; the label updates arrive
            // through onProgressUpdate.
            new ClearAllAppTask().execute();
            tvResult.setVisibility(View.GONE);
            tvResultMb.setText("Optimize");
        } else {
            String size = getIntent().getStringExtra("size");
            // The extra is absent when the caller did not measure a size, so the boost runs here
            // instead; with "120" the texts read "120" and "Freed 120 MB RAM".
            if (size == null) {
                size = AppUtils.phoneBoost(this, false) + "";
            }
            tvResult.setText(size);
            tvResult2.setText("Freed " + size + " MB RAM");
        }

        AnimationUtils.loadAnimation(this, R.anim.delay_anim);

        ivRocket = (ImageView) findViewById(R.id.clean_done_iv_rocket);
        mHoloCircularProgressBarCleanDone = (HoloCircularProgressBar) findViewById(R.id.clean_done_holoCircularProgressBar);
        // This starts before ivTick and ivDoneAnim are assigned below. That works only because
        // their end listener runs after the 2000 ms duration, by which time onCreate has set both
        // fields.
        animate(mHoloCircularProgressBarCleanDone, null, 1, 2000);
        mHoloCircularProgressBarCleanDone.setMarkerProgress(1);

        ivDoneContainer = (ViewGroup) findViewById(R.id.phone_boost_done_iv_done_container);
        fbAdsContainer = (ViewGroup) findViewById(R.id.phone_boost_done_ads_container);
        parentAds = (ViewGroup) findViewById(R.id.parent_ads);

        ivTick = (ImageView) findViewById(R.id.clean_done_iv_tick);

        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);



        ivDoneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!MainActivity.mIsPremium){
                    // Waits 500 ms after the tick animation so the tick stays visible briefly
                    // before its container is hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivDoneContainer.setVisibility(View.GONE);
                            parentAds.setVisibility(View.VISIBLE);
                            // The ad container is made visible only if at least one of the three
                            // networks reports a loaded ad; otherwise only parentAds is shown.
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

        findViewById(R.id.more_mb_container).setVisibility(View.GONE);
        findViewById(R.id.ic_jcv_container).setBackgroundColor(getResources().getColor(R.color.more_boost));
        ((TextView)findViewById(R.id.tv_jc_3)).setTextColor(getResources().getColor(R.color.more_boost));
        ((ImageView)findViewById(R.id.iv_arrow)).setColorFilter(getResources().getColor(R.color.dark_icon_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.clean_done_iv_rocket)).setColorFilter(getResources().getColor(R.color.button_blue_normal), android.graphics.PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.clean_done_iv_tick)).setColorFilter(getResources().getColor(R.color.button_blue_normal), android.graphics.PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.iv_done_man)).setColorFilter(getResources().getColor(R.color.button_blue_normal), android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, int duration) {
        // ObjectAnimator drives the bar through its setProgress setter, from 0 up to the target
        // progress.
        mProgressBarAnimatorCleanDone = ObjectAnimator.ofFloat(progressBar, "progress", 0, progress);
        mProgressBarAnimatorCleanDone.setDuration(duration);

        mProgressBarAnimatorCleanDone.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Sets the exact target on end, so the bar shows the final value whatever the last
                // animated frame was.
                progressBar.setProgress(progress);
                ivRocket.setVisibility(View.GONE);
                ivTick.setVisibility(View.VISIBLE);
                // Starting the tick animation here chains the two animations: progress bar, then
                // tick, then the delayed ad reveal.
                ivTick.startAnimation(ivDoneAnim);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimatorCleanDone.addListener(listener);
        }
        mProgressBarAnimatorCleanDone.reverse();
        mProgressBarAnimatorCleanDone.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Also pushes each animated value to the bar, so it redraws on every frame.
                progressBar.setProgress((Float) animation.getAnimatedValue());
                Log.d("XXXXXXXX",(Float) animation.getAnimatedValue()+"");
            }
        });
        // The marker is placed at the target before the fill starts, so the fill grows toward it.
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimatorCleanDone.start();
    }



    @Override
    public void onClick(View v) {
        // The ids are grouped so a container and its label trigger the same action; unknown ids do
        // nothing.
        switch (v.getId()) {
            case R.id.setting_bt_up:
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:
                finish();
                break;

            case R.id.more_cpu_container:
            case R.id.tv_cpu_3:
                startActivity(new Intent(this, CPUCoolerActivity.class));
                // Closing this screen after launching the next tool keeps it out of the back stack
                // and also runs the floating-service check in finish().
                finish();
                break;

            case R.id.more_jc_container:
            case R.id.tv_jc_3:
                startActivity(new Intent(this, CleanUpStartActivity.class));
                finish();
                break;

            case R.id.more_share_container:
            case R.id.tv_share_3:
                AppUtils.shareApp(PhoneBoostDoneActivity.this);
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Both the overlay permission and the stored floating-booster setting must hold before the
        // floating service is started again; otherwise the activity just closes.
        if (MainActivity.isSystemAlertPermissionGranted(this) &&
                SharedPreferenceUtils.getInstance(this)
                        .getBoolean(SettingActivity.FLOATING_BOOSTER_ON, false)) {
            startService(new Intent(this, FloatingViewService.class));
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Sends Back through finish() so the floating-service restart also happens on that path.
        finish();
    }

    class ClearAllAppTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            int flags = PackageManager.GET_META_DATA |
                    PackageManager.GET_SHARED_LIBRARY_FILES |
                    PackageManager.GET_UNINSTALLED_PACKAGES;
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(flags);
            for (ApplicationInfo applicationInfo : packages) {

                String packageName = applicationInfo.packageName;
                // FLAG_SYSTEM is the lowest bit, so the masked value is 0 or 1 and the comparison
                // skips system apps. The app's own package is skipped too.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                        packageName.equals(getPackageName())) {
                    continue;
                }
                String appName = applicationInfo.loadLabel(packageManager).toString();
                // Only background processes of that package are affected; foreground ones keep
                // running.
                mActivityManager.killBackgroundProcesses(packageName);
                // Delivered to onProgressUpdate on the main thread with one label per call.
                publishProgress(appName);
                try {
                    // The 100 ms pause paces the label updates so each name is readable; with 30
                    // eligible apps the loop lasts at least about 3 s.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, and the loop moves on to the
                    // next app.
                    Thread.currentThread().interrupt();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The details view is revealed on the first update, so it stays hidden when no app
            // qualifies.
            tvResultDetails.setVisibility(View.VISIBLE);
            tvResultDetails.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
