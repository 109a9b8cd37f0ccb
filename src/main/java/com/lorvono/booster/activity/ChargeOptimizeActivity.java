/*
 * Shows a charge-optimize screen that animates a rocket while a background task picks other apps
 * and asks the system to kill their background processes. onCreate reads the whitelist, starts
 * LoadRunningTask and sets up the animations. The task's worker thread runs phoneBoostProcess,
 * which publishes each chosen app's icon so that onProgressUpdate can fly it through one of four
 * containers on the UI thread. Which apps are picked depends on the platform level: running
 * processes up to API 21, running services on 22 to 25, and installed non-system apps from 26.
 * When the rocket animation ends the done state appears, and for non-premium users the ad area
 * fades in half a second after the done animation.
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
import com.lorvono.booster.util.AdsUtil;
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

public class ChargeOptimizeActivity extends BoosterBaseActivity implements View.OnClickListener {
	private ImageView ivDone;
	/**
	 * Icons of the apps picked by the API 21 and API 22–25 scans, added from the worker thread;
	 * nothing in this class reads it back.
	 */
	private  ArrayList<Drawable> dataPhoneBoostIcon = new ArrayList<Drawable>();
	/**
	 * Process names already handled in the API 22–25 scan, so a process that hosts several running
	 * services is published and killed once. It is static, but that branch clears it before
	 * scanning.
	 */
	private static ArrayList<String> dataProcessName = new ArrayList<String>();
	/**
	 * Static, so it outlives this activity. phoneBoostProcess empties it at the start of each run,
	 * so KillApplication skips a package only within one run.
	 */
	private static  ArrayList<String> dataKilled = new ArrayList<String>();
	private Animation ivDoneAnim;
	private Animation ivGoneAnim;
	
	private TextView tvResult, tvNotice,tvResult2, tvNotice2;
	private ViewGroup fbAdsContainer, parentAds, ivDoneContainer;
	private FrameLayout cleanDoneIconContainer;
	private TextView btDone;
	private FrameLayout.LayoutParams layoutParams;
	private AppPreferencesUtils sharedPreferenceUtils ;
	private String strWhitelist = "";
	/**
	 * The four areas that the flying icons are added to, filled in onCreate and used in turn by
	 * onProgressUpdate.
	 */
	private FrameLayout[] chargeBoostContainers = new FrameLayout[4];
	/**
	 * Each of these rows lists three placements inside one container, and onProgressUpdate picks
	 * one of them at random for each icon.
	 */
	private int[] arrGravity1 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT};
	private  int[] arrGravity2 = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.RIGHT};
	private int[] arrGravity3 = {Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
	private int[] arrGravity4 = {Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT};

	/**
	 * Row i belongs to chargeBoostContainers[i], so both arrays must keep the same length of four,
	 * or onProgressUpdate goes out of bounds.
	 */
	private int[][] arrGravitys = new int[][]{arrGravity1, arrGravity2, arrGravity3,arrGravity4};
	private ImageView rocketImage;
	private ImageView rocketImageOut;
	/**
	 * Index of the container that receives the next icon. Only onProgressUpdate changes it, and
	 * that runs on the UI thread, so the worker thread never touches it.
	 */
	private int curIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_boost_done);
		AppUtils.chargeOptimize(this);
		// The whitelist is read before the task starts, because the scan filters by it.
		sharedPreferenceUtils = AppPreferencesUtils.getInstance(this);
		strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");	
		// The task is started before the views below are looked up, but its icons reach the screen
		// only through onProgressUpdate, which is posted to the UI thread and so runs after
		// onCreate returns.
		new LoadRunningTask().execute();
		
		// Premium users get no ad loading here and no ad reveal after the done animation.
		if(!MainActivity.mIsPremium){
			AdsUtil.loadADsIfNeed(this);
			AdmobNativeAdvanceUtils.refreshAd(this, false);
			FbAdsUtil.loadNativeAd(this);
			AppLovinUtil.loadMrect(this);
		}
		
		ivDoneContainer = (ViewGroup) findViewById(R.id.phone_boost_done_iv_done_container);
		fbAdsContainer = (ViewGroup) findViewById(R.id.cardview_ads_container);
		parentAds = (ViewGroup) findViewById(R.id.native_ads_container_wrap);
		
		chargeBoostContainers[0] = (FrameLayout)findViewById(R.id.charge_boost_container_1);
		chargeBoostContainers[1] = (FrameLayout)findViewById(R.id.charge_boost_container_2);
		chargeBoostContainers[2] = (FrameLayout)findViewById(R.id.charge_boost_container_3);
		chargeBoostContainers[3] = (FrameLayout)findViewById(R.id.charge_boost_container_4);


		int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = iconSize;
		layoutParams.width = iconSize;
		layoutParams.gravity = Gravity.CENTER;
		
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);
		rocketImage = (ImageView)findViewById(R.id.clean_up_rocket);
		// When this rotation ends, its listener below swaps in the done state, so the length of
		// this animation resource sets how long the optimizing phase looks on screen.
		rocketImage.startAnimation(anim);
		anim.start();

		Animation out_anim = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);
		rocketImageOut = (ImageView)findViewById(R.id.clean_done_holoCircularProgressBar);
		rocketImageOut.startAnimation(out_anim);
		out_anim.start();
		
		// Must come after rocketImageOut is assigned, because the scale animators started there
		// target that view.
		initRippleBackgound();
		cleanDoneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);
		btDone = (TextView) findViewById(R.id.clean_up_tv_done);
		btDone.setOnClickListener(this);
		cleanDoneIconContainer.setOnClickListener(this);
		
		tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
		tvNotice = (TextView) findViewById(R.id.clean_up_done_tv_notice);
		tvResult.setVisibility(View.VISIBLE);
		tvResult.setText("Optimizing...");

		ivDone = (ImageView) findViewById(R.id.clean_done_iv_done);
		ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
		ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);

		// When the rocket finishes, its container is hidden and the done icon, the result text and
		// the notice all play ivDoneAnim, whose own listener below then handles the ad reveal.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rocketImageOut.setImageResource(R.drawable.rocket_12);
				((View)rocketImage.getParent()).setVisibility(View.GONE);
				ivDone.setVisibility(View.VISIBLE);
				ivDone.startAnimation(ivDoneAnim);
				tvResult.setVisibility(View.VISIBLE);
				
				tvResult.setText(getResources().getString(R.string.charge_result));
				
				tvResult.startAnimation(ivDoneAnim);
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.startAnimation(ivDoneAnim);
			}
		});

		ivDoneAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(!MainActivity.mIsPremium){
					// A 500 ms pause after the done animation, then the done icon area is hidden
					// and the ad wrapper fades from alpha 0 to 1. The inner card is shown only if
					// a native ad from either network has already loaded.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ivDoneContainer.setVisibility(View.GONE);
							parentAds.setAlpha(0);
							parentAds.setVisibility(View.VISIBLE);
							parentAds.animate().alpha(1).start();
							if (FbAdsUtil.isNativeAdsLoaded() || AdmobNativeAdvanceUtils.isNativeAdsLoaded) {
								fbAdsContainer.setVisibility(View.VISIBLE);
								ivDoneContainer.setVisibility(View.GONE);
							} 
						}
					}, 500);
				}
				
			}
		});

		int color = getResources().getColor(R.color.progress_color);
		// MULTIPLY tints the three images with the progress colour while keeping their shading.
		ivDone.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		rocketImageOut.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		rocketImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	
	}

	@Override
	public void onClick(View v) {
		// The done button and the done icon close the screen. The feature entries start another
		// screen and then close this one. Share stays on this screen.
		switch (v.getId()) {
		case R.id.clean_up_tv_done:
		case R.id.clean_up_done_icon_container:
		case R.id.setting_bt_up:
			finish();
			break;
		case R.id.more_jc_container:
		case R.id.tv_jc_3:
			startActivity(new Intent(this, CleanUpStartActivity.class));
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

		case R.id.more_mb_container:
		case R.id.tv_mb_3:
			// When AppUtils.isAndroid26() is true the boost entry goes straight to its done
			// screen; otherwise it opens the boost screen itself.
			if (AppUtils.isAndroid26()) {
				startActivity(new Intent(this, PhoneBoostDoneActivity.class));
			} else {
				startActivity(new Intent(this, PhoneBoostActivity.class));
			}
			finish();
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
	 * Runs the scan off the UI thread and turns each published icon into a short animation; the
	 * task's result is unused.
	 */
	private class LoadRunningTask extends AsyncTask<Void, Drawable, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			phoneBoostProcess(ChargeOptimizeActivity.this, this);
			return null;
		}

		private int getRandomNumber(int min, int max) {
	        // nextInt(n) returns 0 to n-1, so adding min gives min to max inclusive; for (0, 2)
	        // that is nextInt(3), giving 0, 1 or 2.
	        return new Random().nextInt((max - min) + 1) + min;
	    }
		
		@Override
		protected void onProgressUpdate(final Drawable... values) {
			// arrGravity1 has three entries, so rand is 0, 1 or 2, which matches the length of
			// every row of arrGravitys.
			int rand = getRandomNumber(0, arrGravity1.length - 1);
			Log.d("TEST", "RANDOM: "+ rand + " curIndex: " + curIndex );
		
			int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			param.height = iconSize;
			param.width = iconSize;
			// Each container has its own animation. For example, with curIndex 3 the icon uses a
			// gravity from arrGravity4 and the anim_item_boost_4 animation.
			param.gravity = arrGravitys[curIndex][rand];
			Animation anim;
			if (curIndex == 0) {
				anim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_1);
			} else if (curIndex == 1) {
				anim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_2);
			} else if (curIndex == 2) {
				anim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_3);
			} else 
				if (curIndex == 3) {
				anim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_4);
			} else {
				anim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_0);
			}

			final ImageView icon = new ImageView(ChargeOptimizeActivity.this);
			// The post-increment adds the icon to the current container and moves on. From 3 it
			// becomes 4, which the check below resets to 0, so the containers are used 0, 1, 2, 3,
			// 0 and so on.
			chargeBoostContainers[curIndex++].addView(icon, param);
			if (curIndex >= chargeBoostContainers.length) {
				curIndex = 0;
			}
			
			icon.setImageDrawable(values[0]);
			icon.startAnimation(anim);
			// The icon is only hidden at the end, not removed, so each run leaves one gone
			// ImageView per published app in the containers.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					icon.setVisibility(View.GONE);
				}
			});
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

		/**
		 * publishProgress is protected in AsyncTask, so phoneBoostProcess, which runs on the
		 * worker thread but sits in the outer class, goes through this wrapper to post icons to
		 * onProgressUpdate.
		 */
		public void doPublishProgress(Drawable drawable) {
			publishProgress(drawable);
		}
	}

	private void phoneBoostProcess(Context context, LoadRunningTask task) {
		// Runs on the worker thread. It blocks between apps only in the API 26+ branch, and any
		// per-app exception in the two process-based branches is logged and skipped so the loop
		// continues.
		dataKilled.clear();

        // Up to API 21, the running app processes are scanned. A process with no packages is
        // skipped, and only the first package in its list is checked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager packageManager = context.getPackageManager();
			Map<Integer, String> pidMap = new TreeMap<Integer, String>();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mActivityManager.getRunningAppProcesses()) {
				if (runningAppProcessInfo.pkgList.length == 0) {
					continue;
				}
				try {
					PackageInfo pkgInfo = packageManager.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
					// This app and system packages are never killed.
					if (pkgInfo.packageName.equals(context.getPackageName()) || AppUtils.isSystemPackage(pkgInfo)) {
						continue;
					}
					try {
						packageManager.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// The pid is mapped to its process name before the memory query, and the loop
					// below compares against that entry.
					pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
					int pid = runningAppProcessInfo.pid;
					int[] pids = new int[1];
					pids[0] = pid;
					android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
					for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
						//noinspection ConstantConditions
						if (runningAppProcessInfo.processName.equals(pidMap.get(pids[0]))) {
							Drawable icon = packageManager.getApplicationIcon(pkgInfo.packageName);
							// Each stored whitelist entry ends with ";", so only a whole entry is
							// spared.
							if (strWhitelist != null && !SharedPreferenceUtils.isWhitelisted(strWhitelist, pkgInfo.packageName)) {
								dataPhoneBoostIcon.add(icon);
								task.doPublishProgress(icon);
								// The icon is published before the kill, so the animation starts
								// even if killBackgroundProcesses has no effect.
								KillApplication(pkgInfo.packageName);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }  
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        	PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> listApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
			for (ApplicationInfo appInfo : listApps) {
				String packageName = appInfo.packageName;
				// FLAG_SYSTEM is bit 0, so masking and comparing with 1 picks out system apps,
				// which are passed over.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					//app is system
				} else {
					// Whitelisted apps are spared here too, as in the other two branches.
					if (!packageName.equals(getPackageName())
							&& strWhitelist != null && !SharedPreferenceUtils.isWhitelisted(strWhitelist, packageName)) {
						task.doPublishProgress(appInfo.loadIcon(packageManager));
						KillApplication(packageName);
						try {
							// Spaces the published icons about 100 ms apart, so the animations
							// follow one another. If the thread is interrupted, the flag is set
							// again, so later sleeps return at once and the loop runs through
							// without pausing.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
        } else {
        	dataProcessName.clear();
    		dataKilled.clear();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningServiceInfo runningServiceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
                try {
                    PackageInfo pkgInfo = packageManager.getPackageInfo(runningServiceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (pkgInfo.packageName.equals(context.getPackageName()) || AppUtils.isSystemPackage(pkgInfo)) {
                        continue;
                    }
                    try {
                        packageManager.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
                    int pid = runningServiceInfo.pid;
                    int[] pids = new int[1];
                    pids[0] = pid;
                    android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
                    for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                        if (runningServiceInfo.process.equals(pidMap.get(pids[0]))) {
                            int memSize = pidMemoryInfo.getTotalPss();
                            // Only a service whose process reports a total PSS above zero is
                            // considered.
                            if (memSize > 0) {
                                Drawable icon = packageManager.getApplicationIcon(pkgInfo.packageName);
                                if (strWhitelist != null && !SharedPreferenceUtils.isWhitelisted(strWhitelist, pkgInfo.packageName)) {
              
                                    	// Several services can share one process, so dedupe by
                                    	// process name here. KillApplication then also dedupes by
                                    	// package name.
                                    	if (!dataProcessName.contains(runningServiceInfo.process)){
                                    		dataProcessName.add(runningServiceInfo.process);
                                    		dataPhoneBoostIcon.add(icon);
                                    		task.doPublishProgress(icon);
                                    		KillApplication(pkgInfo.packageName);
                                    		
                                    	}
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
		// Started once here. The ripple keeps running while the screen is open, because nothing in
		// this class stops it.
		RippleBackground mRippleBackground = (RippleBackground) findViewById(R.id.charge_boost_ripple_background);
		mRippleBackground.startRippleAnimation();


		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		// Both axes go 0 → 1.2 → 1 over the shared 400 ms, so the outer image pops in slightly
		// oversized and settles at full size.
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rocketImageOut, "ScaleX", 0f, 1.2f, 1f);
		animatorList.add(scaleXAnimator);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rocketImageOut, "ScaleY", 0f, 1.2f, 1f);
		animatorList.add(scaleYAnimator);
		animatorSet.playTogether(animatorList);
		animatorSet.start();
	}
	
	private void KillApplication(String pkgName) {
		// A package already in dataKilled is skipped, so each package gets at most one kill
		// request per run even when several processes or services belong to it.
		if (!dataKilled.contains(pkgName)){
			dataKilled.add(pkgName);
			final ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only
			// affects processes the system counts as background.
			mActivityManager.killBackgroundProcesses(pkgName);
		}
	}
}
