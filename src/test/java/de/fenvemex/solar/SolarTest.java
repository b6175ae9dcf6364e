package de.fenvemex.solar;

import de.fenvemex.android.LocationTracker;
import de.fenvemex.solar.SceneSelector.SceneMode;
import de.fenvemex.wallpaper.texture.Point2D;
import de.fenvemex.wallpaper.texture.TexturePair;
import de.fenvemex.wallpaper.texture.TextureSource;
import de.fenvemex.wallpaper.texture.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.Date;

import static de.fenvemex.daynightwallpaper.WallpaperTest.hhmm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SolarTest {
	private final TexturePair day = pair(1), night = pair(2), l0 = pair(3), l1 = pair(4), r0 = pair(5), r1 = pair(6), r2 = pair(7);
	private final Tile tile = new Tile("t", new Point2D(22.26, 114.16), "", "", day, night,
			new TexturePair[]{l0, l1}, new TexturePair[]{r0, r1, r2});

	private static TexturePair pair(int id) {
		return new TexturePair(new TextureSource(id), new TextureSource(id + 100));
	}

	private static Date at(String utc) {
		return Date.from(Instant.parse(utc));
	}

	/** The scene for manual times the given minutes ago (negative: still to come). */
	private TexturePair manual(int sinceSunrise, int sinceSunset) {
		SceneSelector selector = new SceneSelector();
		selector.updateManualTimes(hhmm(-sinceSunrise), hhmm(-sinceSunset));
		return selector.selectScene(tile, SceneMode.MANUAL, null);
	}

	@Test
	public void sunriseAndSunsetOfHongKongAtMidsummer() {
		// Hong Kong Observatory, 21 June 2024: sunrise 05:39, sunset 19:11 HKT (UTC+8)
		Date noon = at("2024-06-21T04:00:00Z");
		assertEquals(at("2024-06-20T21:39:00Z").getTime(), SunCalculator.sunriseTime(noon, 114.16, 22.26).getTime(), 180000);
		assertEquals(at("2024-06-21T11:11:00Z").getTime(), SunCalculator.sunsetTime(noon, 114.16, 22.26).getTime(), 180000);
	}

	@Test
	public void offsetsTakeTheNearestDayAndDayIsBetweenSunriseAndSunset() {
		assertEquals(240, SunCalculator.nearestDayOffset(at("2024-03-02T12:00:00Z"), at("2024-03-02T08:00:00Z")));
		assertEquals(20, SunCalculator.nearestDayOffset(at("2024-03-02T00:10:00Z"), at("2024-03-02T23:50:00Z")));
		// (the +0.5 of the minutes' rounding makes negative ones one minute short)
		assertEquals(-20, SunCalculator.nearestDayOffset(at("2024-03-01T23:50:00Z"), at("2024-03-01T00:10:00Z")), 1);
		// minutes since sunrise, since sunset: day, also on long days when the nearest sunset is
		// yesterday's (morning) or the nearest sunrise tomorrow's (evening); night before and after
		assertTrue(SunCalculator.crossesZero(120, -300));
		assertTrue(SunCalculator.crossesZero(21, 649));
		assertTrue(SunCalculator.crossesZero(-300, -60));
		assertFalse(SunCalculator.crossesZero(-180, 480));
		assertFalse(SunCalculator.crossesZero(-510, 330));
	}

	@Test
	public void sceneByDayNightBandsAndSlideshowRing() {
		assertSame(day, manual(120, -240));
		assertSame(night, manual(-120, 240));
		// 40 minutes after sunrise in three bands of 13, after sunset in two of 20; sunset's win
		assertSame(r0, manual(5, -600));
		assertSame(r2, manual(30, -600));
		assertSame(l1, manual(600, 25));
		assertSame(l0, manual(8, 5));
		// LOCATION without a fix takes the tile's origin
		Date now = new Date();
		LocationTracker noFix = new LocationTracker(RuntimeEnvironment.getApplication());
		assertEquals(SceneSelector.computeTimes(now, tile.origin, SceneMode.ORIGIN, null, 0, 0).sunset,
				SceneSelector.computeTimes(now, tile.origin, SceneMode.LOCATION, noFix, 0, 0).sunset);
		// the ring: sunrise bands, day, sunset bands, night; from its second entry, wrapping
		SceneSelector slideshow = new SceneSelector();
		TexturePair[] shown = new TexturePair[8];
		for (int i = 0; i < shown.length; i++)
			shown[i] = slideshow.selectScene(tile, SceneMode.SLIDESHOW, null);
		assertArrayEquals(new TexturePair[]{r1, r2, day, l0, l1, night, r0, r1}, shown);
	}
}
