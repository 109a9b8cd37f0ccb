/*
 * Runs a cooling screen that kills background processes of other installed apps while showing
 * their icons as animated particles. onCreate reads the whitelist, starts LoadRunningTask, and
 * starts a rocket animation whose end swaps in a done icon and result text. The end of that done
 * animation then reveals the ad area for non-premium users. On a background thread the task calls
 * phoneBoostProcess, which picks apps in one of three ways by API level. It sends each chosen icon
 * to the UI thread through doPublishProgress and stops the app through KillApplication. The static
 * dataKilled list is shared by these calls within one run.
 */
package com.lorvono.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.database.AppPreferencesUtils;
import com.lorvono.booster.util.AdmobNativeAdvanceUtils;
import com.lorvono.booster.util.AppLovinUtil;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtil;
import com.lorvono.booster.util.SharedPreferenceUtils;
import com.lorvono.booster.view.RippleBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class CPUCoolerActivity extends BoosterBaseActivity
    implements View.OnClickListener {

  private ArrayList<Drawable> dataPhoneBoostIcon = new ArrayList<Drawable>();
  /**
   * Static process-name list used only by the API 22–25 branch to skip a process already handled.
   * That branch clears it at the start of each of its runs.
   */
  private static ArrayList<String> dataProcessName = new ArrayList<String>();
  /**
   * Also static. KillApplication skips any package already listed here; phoneBoostProcess empties
   * it at the start of each run, so a package is skipped only within one run.
   */
  private static ArrayList<String> dataKilled = new ArrayList<String>();
  private String strWhitelist = "";
  private FrameLayout.LayoutParams layoutParams;

  /**
   * Four particle layers filled in round-robin order by onProgressUpdate. Index i pairs with row i
   * of arrGravitys and with animation anim_item_boost_(i+1).
   */
  private FrameLayout[] chargeBoostContainers = new FrameLayout[4];

  private int[] arrGravity1 = new int[]{ Gravity.TOP | Gravity.CENTER_HORIZONTAL,
      Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT };
  private int[] arrGravity2 = new int[]{ Gravity.TOP | Gravity.LEFT,
      Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.RIGHT };
  private int[] arrGravity3 = new int[]{ Gravity.TOP | Gravity.RIGHT,
      Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL };
  private int[] arrGravity4 = new int[]{ Gravity.BOTTOM | Gravity.RIGHT,
      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT };

  /**
   * One row of three gravities per container. onProgressUpdate picks a column at random, so each
   * layer places icons at one of three edge positions.
   */
  private int[][] arrGravitys = new int[][]{ arrGravity1, arrGravity2, arrGravity3, arrGravity4 };

  /**
   * Points at the container for the next icon. It wraps back to 0 after 3, so icons go to
   * containers 0,1,2,3,0,… in order.
   */
  private int curIndex = 0; // run from 0 to 3

  private AppPreferencesUtils sharedPreferenceUtils;

  private ImageView rocketImageOut, rocketImage;
  private TextView btDone, tvResult, tvNotice, tvNotice2, tvResult2;
  private FrameLayout cleanDoneIconContainer;
  private ViewGroup fbAdsContainer, parentAds;
  private ViewGroup ivDoneContainer;
  private ImageView ivDone;
  private Animation ivDoneAnim;
  private Animation ivGoneAnim;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cpu_cooling);

    // The whitelist is read before the task starts, because the scan filters by it.
    this.sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
    this.strWhitelist = this.sharedPreferenceUtils
        .getString(SharedPreferenceUtils.WHITELIST, "");

    // The scan starts before the views are looked up. Progress updates only reach onProgressUpdate
    // after onCreate returns on the UI thread, so chargeBoostContainers is filled by the time they
    // arrive.
    new LoadRunningTask().execute();
    // Ads start loading here, during the cooling animation. The later 500 ms check only reveals
    // the ad card if one of the three networks reports a loaded ad by then.
    if (!MainActivity.mIsPremium) {
      AdmobNativeAdvanceUtils.refreshAd(this, false);
      FbAdsUtil.loadNativeAd(this);
      AppLovinUtil.loadMrect(this);
    }

    this.ivDoneContainer = (ViewGroup) findViewById(R.id.phone_boost_done_iv_done_container);
    this.fbAdsContainer = (ViewGroup) findViewById(R.id.cardview_ads_container);
    this.parentAds = (ViewGroup) findViewById(R.id.native_ads_container_wrap);

    this.chargeBoostContainers[0] = (FrameLayout) findViewById(R.id.charge_boost_container_1);
    this.chargeBoostContainers[1] = (FrameLayout) findViewById(R.id.charge_boost_container_2);
    this.chargeBoostContainers[2] = (FrameLayout) findViewById(R.id.charge_boost_container_3);
    this.chargeBoostContainers[3] = (FrameLayout) findViewById(R.id.charge_boost_container_4);

    int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
    this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    this.layoutParams.height = iconSize;
    this.layoutParams.width = iconSize;
    this.layoutParams.gravity = Gravity.CENTER;

    //region spin the rocket
    Animation rocketAnimation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);
    rocketImage = findViewById(R.id.clean_up_rocket);
    rocketImage.startAnimation(rocketAnimation);
    rocketAnimation.start();
    Animation rocketOutAnimation = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);
    rocketImageOut = findViewById(R.id.clean_done_holoCircularProgressBar);
    rocketImageOut.startAnimation(rocketOutAnimation);
    rocketOutAnimation.start();
    //endregion

    initRippleBackgound();
    cleanDoneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);
    btDone = (TextView) findViewById(R.id.clean_up_tv_done);
    btDone.setOnClickListener(this);
    cleanDoneIconContainer.setOnClickListener(this);
    tvResult = findViewById(R.id.clean_up_done_tv_result);
    tvNotice = findViewById(R.id.clean_up_done_tv_notice);
    tvResult.setVisibility(View.VISIBLE);
    tvResult.setText("Cooling...");

    ivDone = findViewById(R.id.clean_done_iv_done);
    ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
    ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);

    // The listener is set after the animation has started. It still fires because the animation's
    // end comes on a later frame. When it fires, the rocket's parent is hidden and the done icon,
    // result text and notice all play ivDoneAnim.
    rocketAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        rocketImageOut.setImageResource(R.drawable.rocket_12);
        ((View)rocketImage.getParent()).setVisibility(View.GONE);
        ivDone.setVisibility(View.VISIBLE);
        ivDone.startAnimation(ivDoneAnim);
        tvResult.setVisibility(View.VISIBLE);
        tvResult.setText(getResources().getString(R.string.cpu_result));
        tvResult.startAnimation(ivDoneAnim);
        tvNotice.setVisibility(View.VISIBLE);
        tvNotice.startAnimation(ivDoneAnim);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    ivDoneAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Premium users keep the done icon. Others lose it at once and get the ad wrapper faded
        // from alpha 0 to 1 using the default ViewPropertyAnimator duration.
        if (!MainActivity.mIsPremium) {
          // Show the ads container
          ivDoneContainer.setVisibility(View.GONE);
          parentAds.setAlpha(0.0f);
          parentAds.setVisibility(View.VISIBLE);
          parentAds.animate()
              .alpha(1.0f)
              .start();
          // Checked once, 500 ms after the fade starts. If no network is loaded by then, the card
          // container stays in its layout state, and nothing retries.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (FbAdsUtil.isNativeAdsLoaded() || AdmobNativeAdvanceUtils.isNativeAdsLoaded
                  || AppLovinUtil.isMrectLoaded) {
                fbAdsContainer.setVisibility(View.VISIBLE);
                ivDoneContainer.setVisibility(View.GONE);
              }
            }
          }, 500);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    Animation snowAnim = AnimationUtils.loadAnimation(this, R.anim.snow_fall);
    findViewById(R.id.iv_bg_snow).startAnimation(snowAnim);

    ImageView iv = findViewById(R.id.iv_arrow);
    // MULTIPLY tints each image by a color resource. Black areas stay black and white areas take
    // the tint color.
    iv.setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);

    iv = findViewById(R.id.iv_snow);
    iv.setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.MULTIPLY);

    iv = findViewById(R.id.iv_bg_snow);
    iv.setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.MULTIPLY);

    ivDone.setColorFilter(getResources().getColor(
        R.color.progress_color), PorterDuff.Mode.MULTIPLY);
    rocketImageOut.setColorFilter(getResources().getColor(
        R.color.progress_color), PorterDuff.Mode.MULTIPLY);
    rocketImage.setColorFilter(getResources().getColor(
        R.color.progress_color), PorterDuff.Mode.MULTIPLY);

  }

  @Override
  public void onClick(View v) {
    // Close buttons just finish. The two navigation cases start the next screen and then finish,
    // so this screen is not left on the back stack. Share keeps this screen open.
    switch (v.getId()) {
      case R.id.setting_bt_up:
      case R.id.clean_up_tv_done:
      case R.id.clean_up_done_icon_container:
        finish();
        break;
      case R.id.more_jc_container:
      case R.id.tv_jc_3:
        startActivity(new Intent(this, CleanUpStartActivity.class));
        finish();
        break;
      case R.id.more_mb_container:
      case R.id.tv_mb_3:
        // Devices for which AppUtils.isAndroid26 is true go to the done screen directly instead of
        // the boost screen.
        if (AppUtils.isAndroid26()) {
          startActivity(new Intent(this, PhoneBoostDoneActivity.class));
        } else {
          startActivity(new Intent(this, PhoneBoostActivity.class));
        }
        finish();
        break;
      case R.id.more_share_container:
      case R.id.tv_share_3:
        AppUtils.shareApp(this);
        break;
      default:
        break;
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Runs on the AsyncTask's background thread. Each chosen app is published for display and then
   * killed. Own package, system packages and whitelisted packages are skipped in every branch. The
   * branch is chosen by SDK level: 21 and below scans running processes, 26 and above walks all
   * installed apps, and 22–25 scans running services.
   */
  private void phoneBoostProcess(Context context, LoadRunningTask loadRunningTask) {
    ActivityManager mActivityManager;
    // Clearing here means KillApplication's duplicate check covers only this run.
    this.dataKilled.clear();

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

      mActivityManager = (ActivityManager) context
          .getSystemService(ACTIVITY_SERVICE);

      PackageManager packageManager = context.getPackageManager();

      List<ActivityManager.RunningAppProcessInfo> packages =
          mActivityManager.getRunningAppProcesses();

      Map<Integer, String> pidMap = new TreeMap<>();
      for (ActivityManager.RunningAppProcessInfo runningPackages : packages) {
        // A process with no packages has nothing to look up. Only the first package of a shared
        // process is checked.
        if (runningPackages.pkgList.length == 0) {
          continue;
        }
        try {
          PackageInfo info = packageManager.getPackageInfo(runningPackages.pkgList[0],
              PackageManager.GET_ACTIVITIES);

          if (info.packageName.equals(context.getPackageName())) {
            continue;
          }
          if (AppUtils.isSystemPackage(info)) {
            continue;
          }
          try {
            packageManager.getApplicationInfo(info.packageName,
                PackageManager.GET_META_DATA);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }

          pidMap.put(runningPackages.pid, runningPackages.processName);
          int pids[] = new int[1];
          pids[0] = runningPackages.pid;
          // With a single pid the returned array normally has one entry. Each entry leads to at
          // most one kill, and KillApplication ignores repeats.
          android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
          for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
            if (runningPackages.processName.equals(pidMap.get(pids[0]))) {
              Drawable pkgIcon = packageManager.getApplicationIcon(info.packageName);
              // Each stored whitelist entry ends with ";", so only a whole entry is left alone.
              if (this.strWhitelist != null &&
                  !SharedPreferenceUtils.isWhitelisted(this.strWhitelist, info.packageName)) {
                this.dataPhoneBoostIcon.add(pkgIcon);
                loadRunningTask.doPublishProgress(pkgIcon);
                this.KillApplication(info.packageName);
              }
            }
          }
        } catch (Exception e) {
          // Any failure, for example a package that vanished during the scan, only skips this
          // process. The loop goes on with the next one.
          e.printStackTrace();
        }
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String pkgName;
      int flag;
      PackageManager pm = context.getPackageManager();
      // Installed, not running, apps are listed here, so every non-system, non-whitelisted app is
      // published and killed. The 100 ms sleep paces the icons: with 50 such apps the task runs
      // for about 5 seconds.
      List<ApplicationInfo> packages =
          pm.getInstalledApplications(PackageManager.GET_META_DATA |
              PackageManager.GET_SHARED_LIBRARY_FILES);
      for (ApplicationInfo packageInfo : packages) {
        pkgName = packageInfo.packageName;
        flag = packageInfo.flags;
        // Whitelisted apps are spared here too, as in the other two branches.
        if ((flag & ApplicationInfo.FLAG_SYSTEM) != 1 && !pkgName.equals(getPackageName())
            && this.strWhitelist != null && !SharedPreferenceUtils.isWhitelisted(this.strWhitelist, pkgName)) {
          loadRunningTask.doPublishProgress(packageInfo.loadIcon(pm));
          this.KillApplication(pkgName);
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {
            // The loop is not exited on interrupt. The flag is only restored, so later sleeps in
            // the loop return at once and the rest of the apps go by without pauses.
            Thread.currentThread().interrupt(); // restore interrupted status
          }
        }
      }
    } else {
      // Both lists are static, so they are reset here for this run.
      this.dataProcessName.clear();
      this.dataKilled.clear();
      mActivityManager = (ActivityManager) context
          .getSystemService(ACTIVITY_SERVICE);

      PackageManager packageManager = context.getPackageManager();

      // Integer.MAX_VALUE asks for every running service. One process can host several services,
      // hence the dataProcessName check below.
      List<ActivityManager.RunningServiceInfo> packages =
          mActivityManager.getRunningServices(Integer.MAX_VALUE);

      Map<Integer, String> pidMap = new TreeMap<>();
      for (ActivityManager.RunningServiceInfo runningPackages : packages) {
        try {
          PackageInfo info = packageManager.getPackageInfo(runningPackages.service.getPackageName(),
              PackageManager.GET_ACTIVITIES);

          if (info.packageName.equals(context.getPackageName())) {
            continue;
          }
          if (AppUtils.isSystemPackage(info)) {
            continue;
          }
          try {
            packageManager.getApplicationInfo(info.packageName,
                PackageManager.GET_META_DATA);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }

          pidMap.put(runningPackages.pid, runningPackages.process);
          int pids[] = new int[1];
          pids[0] = runningPackages.pid;
          android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
          for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
            if (runningPackages.process.equals(pidMap.get(pids[0]))) {
              // Only processes that report some proportional memory use (PSS above 0) are counted.
              // A process name already in dataProcessName is skipped, so an app with three
              // services in one process gives one icon and one kill.
              if (pidMemoryInfo.getTotalPss() > 0) {
                Drawable pkgIcon = packageManager.getApplicationIcon(info.packageName);
                if (this.strWhitelist != null &&
                    !SharedPreferenceUtils.isWhitelisted(this.strWhitelist, info.packageName) && !this.dataProcessName.contains(runningPackages.process)) {
                  this.dataProcessName.add(runningPackages.process);
                  this.dataPhoneBoostIcon.add(pkgIcon);
                  loadRunningTask.doPublishProgress(pkgIcon);
                  this.KillApplication(info.packageName);
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void initRippleBackgound() {
    final RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.charge_boost_ripple_background);

    // Ripple rings start at once. The scale set below then pops rocketImageOut in over 400 ms.
    rippleBackground.startRippleAnimation();

    AnimatorSet animationSet = new AnimatorSet();
    animationSet.setDuration(400);
    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

    ArrayList<Animator> animatorList = new ArrayList<>();

    // rocketImageOut must already be assigned. onCreate looks it up before calling this method;
    // otherwise the animators would have no target. The scale goes 0 → 1.2 → 1, an overshoot that
    // settles at normal size.
    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.rocketImageOut, "ScaleX", 0f, 1.2f, 1f);
    animatorList.add(scaleXAnimator);
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.rocketImageOut, "ScaleY", 0f, 1.2f, 1f);
    animatorList.add(scaleYAnimator);

    animationSet.playTogether(animatorList);
    animationSet.start();
  }

  /**
   * Records the package first, so a second request in the same run is a no-op.
   * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only affects
   * processes the system treats as background.
   */
  private void KillApplication(String strPackageName) {
    if (!this.dataKilled.contains(strPackageName)) {
      this.dataKilled.add(strPackageName);
      ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.killBackgroundProcesses(strPackageName);
    }
  }

  /**
   * Bridges the background scan to the UI. Icons are the progress type, and nothing is returned.
   */
  private class LoadRunningTask extends AsyncTask<Void, Drawable, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      phoneBoostProcess(CPUCoolerActivity.this, this);
      return null;
    }

    @Override
    protected void onProgressUpdate(Drawable... values) {

      // Picks a column 0–2 of the current container's gravity row. Example: with curIndex 2 and
      // random 1, the icon goes to CENTER_VERTICAL|RIGHT in container 3, and curIndex becomes 3.
      int random = new Random().nextInt(arrGravity1.length);

      Log.d("TEST", "RANDOM: " + random + " curIndex: " + curIndex);

      int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
      final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.height = iconSize;
      params.width = iconSize;
      // A new LayoutParams is built per icon because each icon gets its own gravity. Sharing one
      // instance would move icons already placed.
      params.gravity = arrGravitys[curIndex][random];

      Animation animation;
      if (curIndex == 0) {
        animation = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_item_boost_1);
      } else if (curIndex == 1) {
        animation = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_item_boost_2);
      } else if (curIndex == 2) {
        animation = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_item_boost_3);
      } else if (curIndex == 3) {
        animation = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_item_boost_4);
      } else {
        animation = AnimationUtils.loadAnimation(CPUCoolerActivity.this, R.anim.anim_item_boost_0);
      }

      final ImageView imageView = new ImageView(CPUCoolerActivity.this);

      // curIndex is read and then incremented, so the container used matches the gravity row and
      // animation chosen above it.
      chargeBoostContainers[curIndex++].addView(imageView, params);
      if (curIndex >= chargeBoostContainers.length) {
        curIndex = 0;
      }
      imageView.setImageDrawable(values[0]);
      imageView.startAnimation(animation);

      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The view is only hidden, not removed, so the containers keep one child per published
          // icon for the life of the screen.
          imageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });

      super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
    }

    /**
     * Makes the protected publishProgress callable from phoneBoostProcess, which runs outside this
     * class but on the task's thread.
     */
    public void doPublishProgress(Drawable drawable) {
      publishProgress(drawable);
    }
  }
}
