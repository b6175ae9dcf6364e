/*
 * Hosts the live wallpaper service. onCreate loads the shared settings and the default scene,
 * marks the service as running and notifies the static visibility observers, and onDestroy
 * reverses those steps. Each engine request builds a fresh renderer and GL engine and attaches a
 * visible-time callback that reports views shorter than an hour to analytics. It then hands the
 * engine and renderer to a new WallpaperController, which is kept in a field so onDestroy can tear
 * it down. The running flag and the observer list are static, so other components can check and
 * watch the service state without a reference to it.
 */
package de.fenvemex.daynightwallpaper;

import android.service.wallpaper.WallpaperService;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.AnalyticsEvent;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.android.utils.SimpleObservable;
import de.fenvemex.android.utils.SimpleObserver;
import de.fenvemex.solar.WallpaperRenderer;
import de.fenvemex.wallpaper.texture.Tile;

public class DayNightGLWallpaper extends GLWallpaperService {
	private static final Logger log = LoggerFactory.getLogger(DayNightGLWallpaper.class);
	/**
	 * Static, so isRunning answers for the whole process rather than for one instance; set in
	 * onCreate and cleared in onDestroy.
	 */
	private static boolean running = false;
	/**
	 * Observers are notified after each change of running but get no value, so they have to call
	 * isRunning themselves.
	 */
	private static final SimpleObservable visibilityListeners = new SimpleObservable();
	private EventTracker analytics;
	/**
	 * Holds only the controller from the latest onCreateEngine call, and onDestroy destroys only
	 * that one.
	 */
	private WallpaperController controller;
	private Tile scene;
	private WallpaperSettings settings;

	public DayNightGLWallpaper() {
		analytics = new EventTracker(EventTypes.Category.MAIN);
	}

	public static void addVisibilityListener(SimpleObserver observer) {
		visibilityListeners.addObserver(observer);
	}

	public static boolean isRunning() {
		return running;
	}

	public static void removeVisibilityListener(SimpleObserver observer) {
		visibilityListeners.removeObserver(observer);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = WallpaperSettings.getInstance(this);
		running = true;
		visibilityListeners.notifyObservers();
		log.info("Wallpaper is running:%s", running);
		// Runs after the settings instance exists. Every controller created later starts from this
		// scene, which is null if setDefaultScene was never called.
		scene = WallpaperSettings.getDefaultScene();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		WallpaperRenderer renderer = new WallpaperRenderer();
		GLWallpaperEngine engine = new GLWallpaperEngine(this, renderer);
		engine.setVisibleTimeListener(new VisibleTimeListener() {
			@Override
			public void onUsage(long seconds, boolean preview) {
				// Spans of an hour or more are logged and dropped: 3599 seconds is tracked, 3600
				// is not.
				if (seconds < 3600) {
					UsageSession.touch();
					Tile scene = WallpaperSettings.getInstance(DayNightGLWallpaper.this).getScene();
					AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
					event.add("view_mode", settings.getViewMode().name());
					event.add("sunrise_sunset_mode", settings.getSunsetSunriseMode().name());
					event.add("scene_id", scene.name);
					analytics.trackTiming("WALLPAPER_VISIBLE", seconds, event.build());
				}
				else
					log.info("do not count because visible for " + seconds + " max:" + 3600);
			}
		});
		controller = new WallpaperController(this, scene, engine, renderer);
		// Offset and touch events reach the TouchParallaxController that the controller registers
		// as the engine listener once the surface is ready.
		engine.setOffsetNotificationsEnabled(true);
		engine.setTouchEventsEnabled(true);
		return engine;
	}

	@Override
	public void onDestroy() {
		// Cleared before observers are notified, so they already see the service as stopped.
		running = false;
		if (controller != null)
			controller.destroy();
		log.info("Wallpaper is running:%s", running);
		visibilityListeners.notifyObservers();
		super.onDestroy();
	}
}
