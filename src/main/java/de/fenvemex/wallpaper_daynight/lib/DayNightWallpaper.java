/*
 * Runs the live wallpaper service. onCreate optionally runs setup and starts a WallpaperScheduler,
 * depending on WallpaperConfig flags, and prepares a shared Paint and Rect. Engines created by
 * onCreateEngine draw through drawBitmap using this service's bitmap and paint. The static running
 * flag and WallpaperEvents.callback are set on create and cleared on destroy.
 */
package de.fenvemex.wallpaper_daynight.lib;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.service.wallpaper.WallpaperService;

import de.fenvemex.wallpaper.WallpaperScheduler;
import de.fenvemex.wallpaper.WallpaperSetup;

public class DayNightWallpaper extends WallpaperService
{
	static final String							TAG					= DayNightWallpaper.class.getName();

	/** flag to quickly check if the wallpaper is running or not */
	public static boolean						running				= false;

	/** delay of 10 seconds */
	static long									refreshDelay		= 10000;

	/**
	 * When positive, WallpaperView passes this instead of its view height when rescaling.
	 */
	public static int							customWidth			= 0;

	Paint										paint;
	Rect										bounds;
	Bitmap										bitmap;
	int											alpha				= 50;

	WallpaperScheduler							scheduler			= null;
	float										offsetRatio			= 0.5f;
	int											xOffset				= 0;

	/** draws the given part of the wallpaper bitmap over the whole clip bounds of the canvas */
	static void drawBitmap(final DayNightWallpaper wallpaper, final Canvas canvas, final Rect src)
	{
		// The paint has filtering off, so stretching src onto the clip bounds uses unsmoothed
		// pixel scaling.
		canvas.drawBitmap(wallpaper.bitmap, src, canvas.getClipBounds(), wallpaper.paint);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if (WallpaperConfig.setupEnabled)
		{
			WallpaperSetup.init(this);
		}
		if (WallpaperConfig.schedulerEnabled)
		{
			this.scheduler = new WallpaperScheduler(this);
			this.scheduler.start();
			// The callback is registered only together with the scheduler, which is why onDestroy
			// clears it only when a scheduler exists.
			WallpaperEvents.callback = new WallpaperCallback(this);
		}
		this.bounds = new Rect();
		paint = new Paint();
		paint.setDither(false);
		paint.setFilterBitmap(false);
		paint.setAntiAlias(false);
		running = true;
	}

	@TargetApi(15)
	@Override
	public Engine onCreateEngine()
	{
		final Engine engine = new DayNightEngine(this);
		if (Build.VERSION.SDK_INT >= 15)
		{
			// Offset notifications can only be switched on from API 15.
			engine.setOffsetNotificationsEnabled(true);
		}
		engine.setTouchEventsEnabled(true);
		return engine;
	}

	@Override
	public void onDestroy()
	{
		running = false;
		if (this.scheduler != null)
		{
			this.scheduler.stop();
			WallpaperEvents.callback = null;
		}
		super.onDestroy();
	}
}
