/*
 * Connects a GL wallpaper engine to the renderer and keeps both in step with the settings. The
 * constructor only sets up a shared TaskScheduler, a frame loop, a sun-time updater and a settings
 * observer. The rest waits for the engine's surface-ready callback, which stores the GL view and
 * runs init to create the touch, sensor and oscillating tilt sources. updateSettings pushes scene,
 * timing and view-mode values into the updater and renderer and picks at most one active tilt
 * source. The rendering start and stop callbacks start or stop that source and resume or pause the
 * scheduler. Each offset, tilt and sun-timer callback ends in a render request.
 */
package de.fenvemex.daynightwallpaper;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.TaskScheduler;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.solar.WallpaperRenderer;
import de.fenvemex.solar.WallpaperUpdater;
import de.fenvemex.wallpaper.gl2.WallpaperGLView;
import de.fenvemex.wallpaper.texture.Tile;

public class WallpaperController implements WallpaperGLView.RenderingListener {
	private static final Logger log = LoggerFactory.getLogger(WallpaperController.class);
	private final TaskScheduler timeScheduler;
	SensorTiltSource gyroParallax;
	OscillatingTiltSource autoMoveParallax;
	/**
	 * Null in STATIC mode; otherwise the one tilt source that the rendering start and stop
	 * callbacks start and stop.
	 */
	Renderable activeParallax = null;
	private final FrameLoop renderTimer;
	private GLWallpaperService.GLWallpaperEngine engine;
	private WallpaperGLView glView;
	private TouchParallaxController touchParallax;
	/**
	 * Becomes true only after init has finished, so settings changes that arrive earlier are
	 * ignored; updateSettings needs the tilt sources that init creates.
	 */
	private boolean surfaceReady = false;
	private boolean rendering = false;
	private WallpaperSettings settings;
	private WallpaperRenderer renderer;
	private Context context;
	private WallpaperUpdater sunTimer;
	private Observer<WallpaperSettings> settingsListener;

	public WallpaperController(Context ctx, Tile defaultScene, GLWallpaperService.GLWallpaperEngine engine, WallpaperRenderer renderer) {
		log.info("Controller created -----------------------!");
		this.context = ctx;
		this.renderer = renderer;
		this.engine = engine;
		// One scheduler is shared by the frame loop, the sun updater and the touch animation
		// ticks, so they all share its pause and resume.
		timeScheduler = new TaskScheduler("TimeScheduler");
		renderTimer = new FrameLoop(timeScheduler, new Runnable() {
			@Override
			public void run() {
				glView.requestRender();
			}
		});
		sunTimer = new WallpaperUpdater(ctx, timeScheduler, defaultScene, this.renderer, new Runnable() {
			@Override
			public void run() {
				requestRender();
			}
		});
		this.engine.setSurfaceCallback(new GLWallpaperService.SurfaceCallback() {
			@Override
			public void onSurfaceReady(WallpaperGLView surfaceView) {
				glView = surfaceView;
				init();
				// Set after init, so a settings change fired during init does not run
				// updateSettings twice.
				surfaceReady = true;
			}
		});
		settings = WallpaperSettings.getInstance(ctx);
		settingsListener = new Observer<WallpaperSettings>() {
			@Override
			public void onValueChanged(WallpaperSettings value) {
				if (surfaceReady)
					updateSettings();
			}
		};
		settings.addChangeListener(settingsListener);
	}

	private void init() {
		log.info("init ----------------------------------------------");
		// Built only here because its constructor reads the surface width from the engine's
		// surface holder.
		touchParallax = new TouchParallaxController(timeScheduler, engine, new TouchParallaxController.OffsetListener() {
			@Override
			public void onOffsetChanged(float offset) {
				renderer.setOffset(offset);
				requestRender();
			}
		});
		glView.setRenderingListener(this);
		glView.setSurfaceChangedListener(new WallpaperGLView.SurfaceChangedListener() {
			@Override
			public void onSurfaceChanged(WallpaperGLView surfaceView) {
				// Reapplies all settings after a surface change, which also passes the current
				// display rotation to the sensor source again.
				updateSettings();
			}
		});
		gyroParallax = new SensorTiltSource(new SensorTiltSource.TiltCallback() {
			@Override
			public void onTilt(float x, float y) {
				renderer.setTilt(x, y);
				requestRender();
			}
		});
		gyroParallax.init(context);
		autoMoveParallax = new OscillatingTiltSource(renderTimer, new OscillatingTiltSource.TiltListener() {
			@Override
			public void onOffset(float x, float y) {
				renderer.setTilt(x, y);
				requestRender();
			}
		});
		updateSettings();
		// init starts rendering itself, so the chosen tilt source runs and the scheduler resumes
		// without waiting for a rendering callback.
		onRenderingStart();
	}

	private void requestRender() {
		glView.requestRender();
	}

	private void updateSettings() {
		log.info("Update settings ######################################################");
		// A null scene leaves the updater's current source unchanged.
		if (settings.getScene() != null)
			sunTimer.setSource(settings.getScene());
		sunTimer.setMode(settings.getSunsetSunriseMode());
		sunTimer.onManualTimesChanged(settings.getTimeSunrise(), settings.getTimeSunset());
		sunTimer.setSlideshowInterval(settings.getSlideshowDelay());
		WallpaperSettings.ViewMode mode = settings.getViewMode();
		// The previous source is stopped before a new one is chosen, so two sources never write
		// tilt at the same time.
		if (activeParallax != null)
			activeParallax.stop();
		activeParallax = null;
		// Maps the zoom percentage to 0..0.5 of extra zoom: 50 gives 0.25 and a zoom of 1.35 in
		// the moving modes, and 100 gives 0.5 and 1.6.
		float addZoom = (settings.getViewModeZoom() / 100.f) * 0.5f;
		switch (mode) {
			case STATIC:
				// Zero tilt at zoom 1 leaves no margin around the scene, so the view stays fixed.
				renderer.setTilt(0, 0);
				renderer.setZoom(1.f);
				break;
			case AUTO_MOVE:
				renderer.setZoom(1.1f + addZoom);
				activeParallax = autoMoveParallax;
				break;
			case GYRO_MOTION:
				renderer.setZoom(1.1f + addZoom);
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				gyroParallax.setRotation(display.getRotation());
				activeParallax = gyroParallax;
		}
		// Starts the new source only while rendering; otherwise onRenderingStart starts it later.
		if (rendering && activeParallax != null)
			activeParallax.start();
		renderer.setHighQuality(settings.is4kMode());
		// Speed and sensitivity are set on both sources whatever the mode, so switching modes
		// later uses current values.
		autoMoveParallax.setSpeed(settings.getViewModeSpeed());
		gyroParallax.setSensitivity(settings.getViewModeSensitivity());
	}

	@Override
	public void onRenderingStart() {
		log.info("onStartRendering");
		rendering = true;
		if (activeParallax != null)
			activeParallax.start();
		timeScheduler.resume();
	}


	@Override
	public void onRenderingStop() {
		log.info("onStopRendering");
		rendering = false;
		if (activeParallax != null)
			activeParallax.stop();
		timeScheduler.pause();
	}

	/**
	 * Called from the service's onDestroy; detaches this controller from settings and the engine
	 * and stops location updates.
	 */
	public void destroy() {
		log.info("onDestroy");
		settings.removeChangeListener(settingsListener);
		engine.setListener(null);
		sunTimer.stopLocation();
	}
}
