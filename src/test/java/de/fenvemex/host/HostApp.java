package de.fenvemex.host;

import com.google.android.gms.b.dh;

import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.android.utils.AppInfo;
import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.wallpaper.city.App;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the host starts it for each test: App itself, after the process-wide statics that the
 * previous test's App left behind are cleared (a real process starts with none of them).
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(UsageSession.class, "sink", null);
		ReflectionHelpers.setStaticField(WallpaperSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(AppInfo.class, "instance", null);
		ReflectionHelpers.setStaticField(dh.class, "instance", null);
		ReflectionHelpers.setStaticField(DayNightGLWallpaper.class, "running", false);
		super.onCreate();
	}
}
