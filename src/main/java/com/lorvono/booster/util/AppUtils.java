/*
 * Static helpers for a device-cleaning app. They format byte sizes and durations for display, read
 * RAM and storage figures, kill the background work of non-whitelisted apps, ask the system to
 * free cache through a package-manager method found by reflection, and load fonts, permissions and
 * share or store intents. Every size formatter picks its unit by flooring the base-1024 logarithm,
 * so readableSizeNumber and readableTypeSize give the two halves that readableFileSize joins.
 * phoneBoost with isBoostSystem false and getNumberRunningApps apply the same filters, so the
 * count matches what a boost targets. The cached Sans typeface is the only mutable static state.
 */
package com.lorvono.booster.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.BoosterApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class AppUtils {
	/**
	 * The exponent is floor(log1024(size)), and the value is scaled by 1024 to that power. For
	 * example, 1536 gives exponent 1 and "1.5 KB". The size must stay below 1024^5 bytes so the
	 * index stays inside the five units.
	 */
	@SuppressLint({ "DefaultLocale", "UseValueOf" })
	public static String readableFileSize(long size) {
		if (size <= 0) {
			return "0 B";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		DecimalFormat formatter = new DecimalFormat("###0.0");
		String finalText = formatter.format(size / Math.pow(1024, digitGroups));
		// A whole part of three or more digits drops its decimal. For example, 1000 bytes formats
		// as "1000.0" with the dot at index 4, and returns "1000 B". The value 512000 gives "500
		// KB".
		if (finalText.lastIndexOf(".") >= 3) {
			try {
				finalText = finalText.substring(0, finalText.lastIndexOf("."));
			} catch (Exception e) {
			}
		}
		return finalText + " " + units[digitGroups];
	}

	@SuppressLint({ "DefaultLocale", "UseValueOf" })
	public static String readableFileSize(long size, int floatDigit) {
		if (size <= 0) {
			return "0 B";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		// Up to floatDigit decimals with grouping, so 1536 with 2 gives "1.5 KB".
		DecimalFormat formatter = new DecimalFormat("#,##0.##");
		// This overrides the pattern's two fraction digits. With 0, the value 1536 rounds
		// half-even to "2 KB".
		formatter.setMaximumFractionDigits(floatDigit);
		return formatter.format(size / Math.pow(1024, digitGroups)) + " "
				+ units[digitGroups];
	}

	/**
	 * Gives the same number as readableFileSize without the unit. Zero or a negative size gives
	 * "0.00" here, not "0".
	 */
	public static String readableSizeNumber(long size) {
		if (size <= 0) {
			return "0.00";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		DecimalFormat formatter = new DecimalFormat("###0.0");
		String finalText = formatter.format(size / Math.pow(1024, digitGroups));
		if (finalText.lastIndexOf(".") >= 3) {
			try {
				finalText = finalText.substring(0, finalText.lastIndexOf("."));
			} catch (Exception e) {
			}
		}
		return finalText;
	}

	/**
	 * Unit on the same scale as readableSizeNumber. Zero or negative gives "B".
	 */
	public static String readableTypeSize(long size) {
		if (size <= 0) {
			return "B";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return units[digitGroups];
	}

	/**
	 * Shows used over total RAM, where used is total minus available. For example, 3 GB used of 4
	 * GB gives "3.0 GB / 4.0 GB".
	 */
	public static String PercentMemoryRAM(Context mContext) {
		ActivityManager actManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		long availMem = memInfo.availMem;
		long totalMem = memInfo.totalMem;
		return readableFileSize(totalMem - availMem)
				+ " / " + readableFileSize(totalMem);
	}

	public static int percentMemoryRAMNumber(Context mContext) {
		ActivityManager actManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		long availMem = memInfo.availMem;
		long totalMem = memInfo.totalMem;
		// The multiply is done in float before dividing. For example, total 4096 MB with 1024 MB
		// available gives (3072 × 100) / 4096 = 75.
		return (int) ((totalMem - availMem) * 100f / totalMem);
	}

	/**
	 * Returns the total size of the data partition, as block count times block size, not the free
	 * space.
	 */
	public static long getEnvironmentSize() {
		File environment = Environment.getDataDirectory();
		String filePath = environment.getPath();
		StatFs stat = new StatFs(filePath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return availableBlocks * blockSize;
	}

	/**
	 * Reflection errors and failures inside the invoked method reach the caller through the
	 * declared exception. The observer ignores the completion callback, so the call returns
	 * without waiting for the cleanup.
	 */
	public static void freeAllCache(Context c) throws Exception {
		PackageManager pm = c.getPackageManager();
		Method freeStorageAndNotify = pm.getClass().getMethod(
				"freeStorageAndNotify", new Class[] { Long.TYPE,
						IPackageDataObserver.class });

		freeStorageAndNotify.invoke(pm, new Object[] {
				(Long.valueOf(getEnvironmentSize() - 1)),
				new IPackageDataObserver.Stub() {
					public void onRemoveCompleted(String packageName,
							boolean succeeded) throws RemoteException {
					}
				} });

	}

	/**
	 * The package's flags must include the system flag for this to return true. Updated system
	 * apps keep that flag.
	 */
	public static boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Both requestPermission overloads pass this request code, so the permission result callback
	 * sees 16 for either one.
	 */
	public static final int MY_PERMISSIONS_REQUEST_PERMISSION = 16;

	/**
	 * Level 0 tints the drawable dark grey. Any other level tints it near-white. Multiply mode
	 * keeps the drawable's shape and shading under the tint.
	 */
	public static void setImageLevel(ImageView imageView,
			int level) {
		imageView.setImageLevel(level);
		if (level == 0) {
			imageView.getDrawable().setColorFilter(Color.parseColor("#888888"),
					PorterDuff.Mode.MULTIPLY);
		} else {
			imageView.getDrawable().setColorFilter(Color.parseColor("#F2F2F2"),
					PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Holds the Sans font that getTypefaceSans loaded. The other font getters create a new
	 * Typeface on every call.
	 */
	private static Typeface typefaceSans;

	public static void rateApp(Context context) {
		// Opens the store details page for this app's own package name.
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
				+ context.getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(goToMarket);
		// The context must be an Activity, or this cast throws. The toast shows right after
		// launch, whether or not a rating follows.
		ToastUtils.showToast(((Activity) context),
				context.getString(R.string.thank_for_rate), Toast.LENGTH_SHORT);
	}

	public static void shareApp(Context context) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"Best App :)\nhttps://play.google.com/store/apps/details?id="
						+ context.getApplicationContext().getPackageName());
		sendIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	@SuppressLint("DefaultLocale")
	public static String convertSecondsToHMmSs(Context mContext, long seconds) {
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		if (h == 0) {
			return mContext.getString(R.string.str_about) + " "
					+ String.format("%02d mins", m) + " "
					+ mContext.getString(R.string.str_left);
		} else {
			return mContext.getString(R.string.str_about) + " "
					+ String.format("%dh%02dm", h, m) + " "
					+ mContext.getString(R.string.str_left);
		}
	}

	@SuppressLint("DefaultLocale")
	public static String convertSecondsToHMmSsSimple(Context mContext,
			long seconds) {
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		if (h == 0) {
			// Unlike the full variant, minutes are not zero-padded here, and a trailing space is
			// appended.
			return String.format("%d mins", m) + " ";
		} else {
			return String.format("%dh %02dm", h, m) + " ";
		}
	}

	
	public static String convertRestSecondsToHMmSs(Context mContext,
			long seconds) {
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		// Less than one minute left counts as about full, so 45 s returns that string instead of
		// "00 mins".
		if (h == 0 && m == 0) {
			return mContext.getString(R.string.str_battery_about_full);
		}
		if (h == 0) {
			return mContext.getString(R.string.str_charging_time_left) + ": "
					+ String.format("%02d mins", m) ;
		} else {
			return mContext.getString(R.string.str_charging_time_left) + ": "
					+ String.format("%dh%02dm", h, m);
		}
	}

	public static String convertRestSecondsToHMmSsSimple(Context mContext,
			long seconds) {
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		// Less than a minute is shown as one minute, so 30 s gives "1 mins" rather than "0 mins".
		if (h == 0 && m == 0) {
			m = 1;
		}
		if (h == 0) {
			return "" + String.format("%d mins", m);
		} else {
			return "" + String.format("%dh %02dm", h, m);
		}
	}

	public static float phoneBoost(Context mContext, boolean isBoostSystem) {
		// The optimized state is set before any process is killed, even if nothing matches the
		// filters.
		BoosterApplication.setOptimized();
		String listWhiteList = SharedPreferenceUtils.getInstance(mContext)
				.getString(SharedPreferenceUtils.WHITELIST, "");
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mCurrentMemoryInfo = new MemoryInfo();
		mActivityManager.getMemoryInfo(mCurrentMemoryInfo);
		// Available memory is read before killing, so the return value can be computed as a
		// before-and-after difference.
		long availMemBefore = mCurrentMemoryInfo.availMem;
		List<RunningAppProcessInfo> infos;
		PackageManager pm = mContext.getPackageManager();
		// getNumberRunningApps takes the same branch, so the count matches what gets killed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			infos = mActivityManager.getRunningAppProcesses();
			for (int i = 0; i < infos.size(); i++) {
				String procName = infos.get(i).processName;
				try {
					// Process names that are not package names, such as secondary processes, throw
					// here. The exception is only logged, so such processes skip the system check
					// but can still be killed.
					ApplicationInfo applicationInfo = pm.getApplicationInfo(procName, 0);
					if (!isBoostSystem) {
						if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							continue;
						}
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// Each stored whitelist entry ends with ";", so only a whole entry is spared. The
				// app's own package is never killed.
				if (!mContext.getPackageName().equalsIgnoreCase(procName)
						&& !SharedPreferenceUtils.isWhitelisted(listWhiteList, procName)) {
					mActivityManager.killBackgroundProcesses(procName);
				}
			}
		} else {
			// On newer versions, packages are taken from running services. A package with several
			// services is killed once per service.
			List<ActivityManager.RunningServiceInfo> servicesInfo = mActivityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo rsi : servicesInfo) {
				String packageName = null;
				try {
					packageName = rsi.service.getPackageName();
					ApplicationInfo applicationInfo = pm.getApplicationInfo(
							packageName, 0);
					if (!isBoostSystem) {
						if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							continue;
						}
					}
				} catch (Exception d) {
					// The package is gone, so there is nothing to kill.
					continue;
				}
				if (!mContext.getPackageName().equalsIgnoreCase(packageName)
						&& !SharedPreferenceUtils.isWhitelisted(listWhiteList, packageName)) {
					mActivityManager.killBackgroundProcesses(packageName);
				}
			}
		}
		// The same MemoryInfo object is refilled, so the fields now hold the memory figures after
		// the kills.
		mActivityManager.getMemoryInfo(mCurrentMemoryInfo);
		// The long difference is divided by 1048576 (bytes per MiB) before the cast. The result is
		// therefore whole megabytes, and it is negative if available memory fell.
		return (float) ((mCurrentMemoryInfo.availMem - availMemBefore) / 1048576L);
	}

	/**
	 * Always skips system apps, which matches phoneBoost called with isBoostSystem false. It also
	 * sets the optimized state.
	 */
	public static int getNumberRunningApps(Context mContext) {
		BoosterApplication.setOptimized();
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		String listWhiteList = SharedPreferenceUtils.getInstance(mContext)
				.getString(SharedPreferenceUtils.WHITELIST, "");
		List<RunningAppProcessInfo> infos;
		int number = 0;
		PackageManager pm = mContext.getPackageManager();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			infos = mActivityManager.getRunningAppProcesses();
			for (int i = 0; i < infos.size(); i++) {
				String procName = infos.get(i).processName;
				try {
					ApplicationInfo applicationInfo = pm.getApplicationInfo(
							procName, 0);
					if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						continue;
					}
				} catch (NameNotFoundException e) {
					// As in phoneBoost, an unresolvable process name still falls through and is
					// counted unless it is whitelisted or is this app.
					e.printStackTrace();
				}
				if (!mContext.getPackageName().equalsIgnoreCase(procName)
						&& !SharedPreferenceUtils.isWhitelisted(listWhiteList, procName)) {
					number++;
				}
			}
		} else {
			List<ActivityManager.RunningServiceInfo> servicesInfo = mActivityManager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo rsi : servicesInfo) {
				String packageName = null;
				try {
					packageName = rsi.service.getPackageName();
					ApplicationInfo applicationInfo = pm.getApplicationInfo(
							packageName, 0);
					if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						continue;
					}
				} catch (NameNotFoundException e) {
					// The package is gone, so it is not counted.
					continue;
				}
				if (!mContext.getPackageName().equalsIgnoreCase(packageName)
						&& !SharedPreferenceUtils.isWhitelisted(listWhiteList, packageName)) {
					// Each service counts separately, so a package running two services adds 2.
					number++;
				}
			}
		}
		return number;
	}

	/**
	 * Applies the charging-time brightness and screen timeout first, then turns Bluetooth and
	 * auto-sync off.
	 */
	public static void chargeOptimize(Context mContext) {
		SettingUtils.setBrightnessForCharge(mContext);
		SettingUtils.setScreenTimeoutForCharge(mContext);
		SettingUtils.setBluetooth(mContext, false);
		SettingUtils.setAutoSync(mContext, false);
	}

	/**
	 * API 26 is Android O.
	 */
	public static boolean isAndroid26() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static void openAndroidPermissionsMenu(Context context) {
		// Opens the per-app screen for modifying system settings. The new-task flag lets a
		// non-Activity context start it. A device without that screen is silently ignored.
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public static boolean checkIsCanWriteSetting(Context context) {
		// Before Android M, the write-settings permission is granted at install time, so no check
		// is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		return Settings.System.canWrite(context);
	}

	/**
	 * Falls back to the default typeface if the asset is missing or fails to load. The same rule
	 * holds for the other font getters.
	 */
	public static Typeface getTypefaceRobotoThin(Context context) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "Roboto-Thin.ttf");
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static Typeface getTypefaceRobotoMedium(Context context) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "Roboto-Medium.ttf");
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static Typeface getTypefaceRobotoRegular(Context context) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "Roboto-Regular.ttf");
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static Typeface getTypefaceSans(Context context) {
		// Once the font is cached, later calls skip the asset load. A failed load leaves the cache
		// null, so the next call tries again.
		if (typefaceSans != null) {
			return typefaceSans;
		}
		Typeface typeface;
		try {
			typefaceSans = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "Sans.ttf");
			typeface = typefaceSans;
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static Typeface getTypefaceRobotoLight(Context context) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "Roboto-Light.ttf");
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static Typeface getTypefaceRobotoCond(Context context) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + "RobotoCondensed-Light.ttf");
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			return typeface;
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	public static boolean checkPermission(Context context, String permissionName) {
		// Returns true only when the permission is currently granted to this context.
		return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity,
			String permissionName) {

		ActivityCompat.requestPermissions(activity,
				new String[] { permissionName }, MY_PERMISSIONS_REQUEST_PERMISSION);
	}

	public static void requestPermission(Activity activity,
			String[] permissionName) {
		ActivityCompat.requestPermissions(activity, permissionName,
				MY_PERMISSIONS_REQUEST_PERMISSION);
	}

}
