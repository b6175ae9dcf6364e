package de.fenvemex.host;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Drives the live wallpaper as the system does: service, engine, surface, visibility. */
public class WallpaperHost {
	public final DayNightGLWallpaper service;
	public final WallpaperService.Engine engine;

	public WallpaperHost() {
		service = Robolectric.setupService(DayNightGLWallpaper.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	/** The surface is created and sized: the engine is told, then each holder callback. */
	public WallpaperHost surface(int width, int height) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceCreated(holder);
		for (SurfaceHolder.Callback cb : ((BaseSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		engine.onSurfaceChanged(holder, 0, width, height);
		for (SurfaceHolder.Callback cb : ((BaseSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceChanged(holder, 0, width, height);
		}
		return this;
	}

	/** The system attaches the engine for the home screen, not for a preview. */
	@Implements(WallpaperService.Engine.class)
	public static class HomeScreen {
		@Implementation
		protected boolean isPreview() {
			return false;
		}
	}
}
