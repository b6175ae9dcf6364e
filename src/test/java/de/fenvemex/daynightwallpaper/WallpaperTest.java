package de.fenvemex.daynightwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;

import de.fenvemex.android.utils.SimpleObserver;
import de.fenvemex.host.WallpaperHost;
import de.fenvemex.solar.SceneSelector;
import de.fenvemex.wallpaper.city.App;
import de.fenvemex.wallpaper.gl.Texture;
import de.fenvemex.wallpaper.texture.TextureLoader;
import de.fenvemex.wallpaper.texture.TexturePair;
import de.fenvemex.wallpaper.texture.TextureSource;
import de.fenvemex.wallpaper.texture.TextureTest;
import de.fenvemex.wallpaper.texture.TextureUploader;
import de.fenvemex.wallpaper.texture.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper as the system starts and drives it, read back from its renderer. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final App app = (App) RuntimeEnvironment.getApplication();
	private final WallpaperSettings settings = WallpaperSettings.getInstance(app);
	private final Tile tile = app.getPovs().get(0);
	private WallpaperHost host;
	private Object renderer;

	/** Waits up to 5 s for work of the wallpaper's own threads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	public static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	public static float floatField(Object o, String name) {
		return ReflectionHelpers.<Float>getField(o, name);
	}

	/** A manual time as stored (HHMM): now plus the given minutes. */
	public static int hhmm(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	private void start() throws Exception {
		stop();
		host = new WallpaperHost();
		// a device calls the renderer on its GL thread, which has no Looper
		FutureTask<WallpaperHost> gl = new FutureTask<>(() -> host.surface(1000, 2000));
		new Thread(gl).start();
		gl.get();
		host.engine.onVisibilityChanged(true);
		renderer = field(field(host.service, "controller"), "renderer");
	}

	@After
	public void stop() {
		if (host != null) {
			host.engine.onDestroy();
			host.service.onDestroy();
		}
	}

	private void touch(int action, float x) {
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
	}

	@Test
	public void wallpaperShowsSceneOfItsModeAndFadesOnChange() throws Exception {
		settings.setViewMode(WallpaperSettings.ViewMode.STATIC);
		settings.setSunsetSunriseMode(SceneSelector.SceneMode.MANUAL);
		settings.setTimeSunrise(hhmm(-180));
		settings.setTimeSunset(hhmm(180));
		boolean[] running = {false};
		SimpleObserver listener = () -> running[0] = DayNightGLWallpaper.isRunning();
		DayNightGLWallpaper.addVisibilityListener(listener);
		start();
		assertTrue(running[0]);
		await(() -> field(renderer, "sceneA") == tile.day && floatField(renderer, "alpha") < 1);
		await(() -> floatField(renderer, "alpha") == 1);
		assertEquals(1f, floatField(renderer, "zoom"), 0);
		// changed settings are applied: the sun set two hours ago, auto-move zooms 1.1 + 100 / 200
		settings.setViewMode(WallpaperSettings.ViewMode.AUTO_MOVE);
		settings.setViewModeZoom(100);
		settings.setTimeSunset(hhmm(-120));
		await(() -> field(renderer, "sceneA") == tile.day && field(renderer, "sceneB") == tile.night
				&& floatField(renderer, "alpha") < 1);
		await(() -> field(renderer, "sceneA") == tile.night && floatField(renderer, "alpha") == 1);
		assertEquals(1.6f, floatField(renderer, "zoom"), 1e-6f);
		host.service.onDestroy();
		assertFalse(running[0]);
		DayNightGLWallpaper.removeVisibilityListener(listener);

		// a new engine in LOCATION mode (network location on) shows the scene of the tracker's fix, not of
		// the tile's origin: a fix on the equator at local midnight while it is day at the origin, else at noon
		settings.setSunsetSunriseMode(SceneSelector.SceneMode.LOCATION);
		boolean originDay = new SceneSelector().selectScene(tile, SceneSelector.SceneMode.ORIGIN, null) == tile.day;
		double utcHours = System.currentTimeMillis() % 86400000L / 3600000.0;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude((((originDay ? 0 : 12) - utcHours) * 15 + 540) % 360 - 180);
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		start();
		TexturePair expected = originDay ? tile.night : tile.day;
		await(() -> field(renderer, "sceneA") == expected);
		// its location updates end with the service
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		host.service.onDestroy();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void parallaxFollowsTouchOrLauncherAutoMovesAndFollowsGyro() throws Exception {
		settings.setViewModeSpeed(40);
		settings.setViewModeZoom(20);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyro);
		start();
		// auto-move (the default mode) at speed 40: 5 times the base step, zoom 1.1 + 20 / 200
		assertEquals(1.2f, floatField(renderer, "zoom"), 1e-6f);
		assertEquals(0.005f, floatField(((WallpaperController) field(host.service, "controller")).autoMoveParallax, "stepX"), 1e-6f);
		await(() -> floatField(renderer, "tiltX") > -0.98f);
		// the launcher has not scrolled: a swipe over half the width turns to the middle page
		touch(MotionEvent.ACTION_DOWN, 900);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_UP, 300);
		await(() -> Math.abs(floatField(renderer, "offset") - 0.5f) < 1e-4f);
		// a launcher that scrolls takes over: its offsets are shown and touches ignored
		for (float x : new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.25f})
			host.engine.onOffsetsChanged(x, 0, 0.25f, 0, 0, 0);
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 900);
		assertEquals(0.25f, floatField(renderer, "offset"), 0);
		// gyro mode: the auto-move stops and the tilt follows the gyroscope's turn
		settings.setViewMode(WallpaperSettings.ViewMode.GYRO_MOTION);
		await(() -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
					.setValues(new float[]{0, 3, 0}).setTimestamp(1).build());
			return floatField(renderer, "tiltX") < 0 && floatField(renderer, "tiltY") == 0;
		});
		assertEquals(1.2f, floatField(renderer, "zoom"), 1e-6f);
		// the same turn tilts further at a higher sensitivity; the default 50 keeps a full tilt at 10 degrees
		SensorTiltSource gyroSource = ((WallpaperController) field(host.service, "controller")).gyroParallax;
		assertEquals(10f, gyroSource.maxStep[0], 0);
		host.engine.onVisibilityChanged(false);
		float[] tilts = new float[2];
		for (int i = 0; i < 2; i++) {
			settings.setViewModeSensitivity(5 + 90 * i);
			gyroSource.new TiltSmoothingTask().run();
			tilts[i] = floatField(renderer, "tiltX");
		}
		assertTrue(tilts[1] < tilts[0] && tilts[0] < 0);
	}

	@Test
	@Config(shadows = TextureTest.Oom.class)
	public void texturesLowResThenFullResAndOutOfMemoryFallback() throws Exception {
		settings.setSlideshowDelay(200);
		start();
		Object textures = field(renderer, "textures");
		Map<TextureSource, Object> cache = field(textures, "cache");
		TextureSource shown = tile.ring[1].fullRes;
		// the slideshow starts at ring[1]: its low-res texture first, then the full-res one from the uploader
		await(() -> cache.containsKey(shown) && ((Texture) field(cache.get(shown), "fullRes")).isLoaded());
		Object first = cache.get(shown);
		int[] low = field(field(first, "lowRes"), "handles");
		int[] full = field(field(first, "fullRes"), "handles");
		assertTrue(low[0] < full[0]);
		// after the 200 ms delay the ring's next scene is loaded; its upload runs out of GPU memory:
		// quality is lowered and the eldest texture freed
		TextureTest.Oom.pending.set(true);
		TextureLoader loader = field(textures, "loader");
		await(() -> field(renderer, "sceneB") == tile.ring[2]);
		await(() -> !loader.isHighQuality() && cache.get(shown) != first);
		// a full-res texture that does not load is skipped: the next one is still uploaded
		TextureUploader uploader = field(textures, "uploader");
		uploader.enqueue(new Texture(new TextureSource(1) {
			@Override
			public Bitmap decode(Context context, BitmapFactory.Options options) {
				return null;
			}
		}));
		Texture next = new Texture(tile.day.fullRes);
		uploader.enqueue(next);
		await(next::isLoaded);
	}
}
