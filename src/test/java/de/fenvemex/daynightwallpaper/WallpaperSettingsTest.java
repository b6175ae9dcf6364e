/*
 * Tests WallpaperSettings as a stored singleton. fresh() nulls the static instance and builds a
 * new one from the application, so values read afterwards come from storage rather than memory.
 * all() joins every stored setting into one string that can be compared at once. The scene is the
 * exception: a new instance starts from the default scene again, and setters notify change
 * listeners until these are removed.
 */
package de.fenvemex.daynightwallpaper;

import de.fenvemex.android.utils.Observer;
import de.fenvemex.solar.SceneSelector.SceneMode;
import de.fenvemex.wallpaper.texture.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	private static WallpaperSettings fresh() {
		ReflectionHelpers.setStaticField(WallpaperSettings.class, "instance", null);
		return WallpaperSettings.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String all(WallpaperSettings s) {
		return s.getViewMode() + " " + s.getViewModeZoom() + " " + s.getViewModeSpeed() + " " + s.getViewModeSensitivity()
				+ " " + s.getSunsetSunriseMode() + " " + s.getTimeSunrise() + " " + s.getTimeSunset() + " "
				+ s.getSlideshowDelay() + " " + s.areNotificationsEnabled() + " " + s.is4kMode();
	}

	@Test
	public void defaultsThenSavedValuesSurviveANewInstanceButTheSceneDoesNot() {
		WallpaperSettings s = fresh();
		// Defaults: auto-move, zoom 50, speed 10, sensitivity 50, slideshow mode, sunrise 800 and
		// sunset 2000 as HHMM, a 10000 delay, notifications off, 4k on.
		assertEquals("AUTO_MOVE 50 10 50 SLIDESHOW 800 2000 10000 false true", all(s));
		Tile scene = WallpaperSettings.getDefaultScene();
		assertSame(scene, s.getScene());

		s.setViewMode(WallpaperSettings.ViewMode.GYRO_MOTION);
		s.setViewModeZoom(70);
		s.setViewModeSpeed(20);
		s.setViewModeSensitivity(30);
		s.setSunsetSunriseMode(SceneMode.MANUAL);
		s.setTimeSunrise(645);
		s.setTimeSunset(1930);
		s.setSlideshowDelay(3000);
		s.setNotifications(true);
		// The new tile shares the default tile's textures and differs only in name, so the name
		// alone tells the two apart.
		s.setScene(new Tile("other", scene.origin, "", "", scene.day, scene.night, scene.sunsetPairs, scene.sunrisePairs));
		assertEquals("other", s.getScene().name);
		s = fresh();
		assertEquals("GYRO_MOTION 70 20 30 MANUAL 645 1930 3000 true true", all(s));
		// Every other value survived the new instance, but the scene is back to the default
		// object.
		assertSame(scene, s.getScene());
	}

	@Test
	public void listenersHearEachChangeAndTheSceneUntilRemoved() {
		WallpaperSettings s = fresh();
		final List<WallpaperSettings> heard = new ArrayList<>();
		Observer<WallpaperSettings> listener = heard::add;
		s.addChangeListener(listener);
		s.setViewModeZoom(70);
		s.setSunsetSunriseMode(SceneMode.ORIGIN);
		s.setScene(null);
		// Each setter gives one notification, setScene(null) included, and the settings object
		// itself is passed.
		assertEquals(3, heard.size());
		assertSame(s, heard.get(0));
		s.removeChangeListener(listener);
		s.setViewModeZoom(71);
		assertEquals(3, heard.size());
	}
}
