/*
 * Collects package, device, display and configuration facts once and exposes them as public fields
 * of one shared object. getInstance builds that object on its first call and returns the same
 * object on every later call, so later context arguments are ignored. Values such as orientation
 * and locale therefore describe the moment the object was built. The constructor queries the
 * package manager and the activity, sensor and window services in turn, and DeviceId supplies the
 * identifier.
 */
package de.fenvemex.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

public class AppInfo {

	private static final Logger logger = LoggerFactory.getLogger(AppInfo.class);

	private static final String[] emptyStrings = new String[] {};

	/**
	 * Shared object returned by getInstance; it is null until the first call.
	 */
	private static AppInfo instance;

	public String packageName;

	public int versionCode;

	public boolean debuggable = false;

	public String locale;

	public String deviceId;

	public String deviceName = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;

	public int sdkVersion;

	/**
	 * Keeps this empty default when the installer lookup throws.
	 */
	public String installer = "";

	public int memoryClass = 0;

	public int screenLayout;

	public float screenWidthDp;

	public int screenWidthPx;

	public float screenHeightDp;

	public int screenHeightPx;

	public boolean isLandscape;

	public String launcherInfo;

	public boolean canOpenPlayStore;

	public boolean hasAccelerometer;

	public boolean hasGyroscope;

	public String appLabel;

	private AppInfo(Context appContext) {
		instance = this;
		sdkVersion = Build.VERSION.SDK_INT;
		DeviceId deviceIdProvider = new DeviceId(appContext);
		deviceId = deviceIdProvider.getDeviceId();
		PackageManager packageManager = appContext.getPackageManager();
		try {
			// Any failure here is swallowed, which leaves debuggable false.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
			debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
		} catch (Exception ex) {
		}
		packageName = appContext.getPackageName();
		try {
			installer = packageManager.getInstallerPackageName(packageName);
		} catch (Exception ex) {
			// do nothing
		}
		try {
			PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			// If either lookup in this block throws NameNotFoundException, versionCode is set to
			// -1 and appLabel keeps its default.
			versionCode = info.versionCode;
			appLabel = String.valueOf(packageManager.getApplicationInfo(appContext.getPackageName(), 0).loadLabel(packageManager));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}

		ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Per-app heap limit in megabytes, as the activity manager reports it.
		memoryClass = activityManager.getMemoryClass();
		SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
		logger.debug("Accelerometer detected:" + hasAccelerometer);
		hasGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
		logger.debug("Gyroscope detected:" + hasGyroscope);

		// checking the play store
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
		List<?> activities = packageManager.queryIntentActivities(marketIntent, 0);
		// True when at least one installed activity can handle the market search intent;
		// RateDialog checks this before it prompts.
		canOpenPlayStore = activities.size() > 0;

		// checking the launcher
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
		launcherInfo = "";

		// launcherInfo becomes the home activity's package name plus a colon and that package's
		// version code, for example a launcher at version 42 gives name:42. It stays empty when no
		// home activity resolves, and keeps only the name when the version lookup fails.
		if ((resolveInfo != null) && (resolveInfo.activityInfo != null)) {
			String launcherName = resolveInfo.activityInfo.packageName;
			launcherInfo = launcherName;
			try {
				PackageInfo launcherPackageInfo = packageManager.getPackageInfo(launcherName, 0);
				launcherInfo += ":" + launcherPackageInfo.versionCode;
			} catch (Exception e) {
				logger.warn("Unable to gather launcher infos");
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidthPx = metrics.widthPixels;
		// Density-independent sizes divide pixels by density, for example 1080 px at density 2.625
		// gives about 411.4 dp.
		screenWidthDp = metrics.widthPixels / metrics.density;
		screenHeightPx = metrics.heightPixels;
		screenHeightDp = metrics.heightPixels / metrics.density;

		Configuration configuration = appContext.getResources().getConfiguration();
		// A locale string such as de_DE; NewsService uses its first two characters as the
		// language.
		locale = configuration.locale.toString();
		isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Only the size bits of screenLayout are kept, so the value equals one of the small,
		// normal, large or xlarge size constants.
		screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo(context);
		}
		return instance;
	}

}
