/*
 * Application base class that configures logging when the class loads and installs the analytics
 * sink. On creation it asks the subclass for its points of view, keeps them for getPovs and makes
 * the first one the default scene. createPovs must return a non-empty list, because onCreate reads
 * index 0.
 */
package de.fenvemex.wallpaper.city;

import android.app.Application;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.AndroidLogBackend;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.analytics.AnalyticsTracker;
import de.fenvemex.wallpaper.texture.Tile;

import java.util.List;

public abstract class BaseWallpaperApp extends Application {
	private static final Logger LOG;
	static {
		AndroidLogBackend cfg = new AndroidLogBackend(true);
		LoggerFactory.setBackend(cfg);
		cfg.setLevel(Logger.Level.ASSERT);
		LOG = LoggerFactory.getLogger(BaseWallpaperApp.class);
	}

	private List<Tile> povs;

	/**
	 * Returns null until onCreate has run.
	 */
	public List<Tile> getPovs() {
		return povs;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UsageSession.setSink(new AnalyticsTracker(this));
		povs = createPovs();
		WallpaperSettings.setDefaultScene(povs.get(0));
	}

	protected abstract List<Tile> createPovs();
}
