/*
 * Picks which texture pair of a tile to show for the time of day. computeTimes derives sunrise and
 * sunset from SunCalculator at the tile's origin, at the tracked device location in LOCATION mode,
 * or from HHMM manual times in MANUAL mode. selectScene turns those times into minute offsets and
 * chooses night, day or a sunrise or sunset band. In SLIDESHOW mode it steps through the tile's
 * ring instead. The manual times and the slideshow position persist between calls, so
 * updateManualTimes must run before a selection that should use new times.
 */
package de.fenvemex.solar;

import android.location.Location;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.LocationTracker;
import de.fenvemex.wallpaper.texture.Point2D;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper.texture.TexturePair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SceneSelector {
	private static final Logger log = LoggerFactory.getLogger(SceneSelector.class);
	/**
	 * HHMM defaults matching the settings defaults of 20:00 and 08:00.
	 */
	private int manualSunset = 2000;
	private int manualSunrise = 800;
	/**
	 * Advanced before it is used, so the first slideshow pick is ring[1]. With a one-element ring
	 * it wraps straight back to 0.
	 */
	private int slideshowIndex = 0;

	public static class DayWindow {
		public Date sunrise;
		public Date sunset;
	}

	public enum SceneMode {
		LOCATION, ORIGIN, SLIDESHOW, MANUAL
	}

	public static DayWindow computeTimes(Date now, Point2D origin, SceneMode mode, LocationTracker locationTracker, int manualSunset, int manualSunrise) {
		// The origin's x is treated as latitude and y as longitude; these stay in use unless a
		// location replaces them.
		double lat = origin.x;
		double lon = origin.y;
		if (mode == SceneMode.LOCATION) {
			Location location = locationTracker.getLocation();
			// When no location is known yet, the tile's origin is used even in LOCATION mode.
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
			}
		}
		Date sunrise, sunset;
		if (mode != SceneMode.MANUAL) {
			sunrise = SunCalculator.sunriseTime(now, lon, lat);
			sunset = SunCalculator.sunsetTime(now, lon, lat);
		}
		else {
			// manual times are encoded as HHMM
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(now);
			// HHMM is split by integer division: 745 gives hour 7 and minute 45. The calendar
			// keeps the date of now, so both times fall on the same day.
			calendar.set(Calendar.HOUR_OF_DAY, manualSunrise / 100);
			calendar.set(Calendar.MINUTE, manualSunrise % 100);
			calendar.set(Calendar.SECOND, 0);
			sunrise = calendar.getTime();
			calendar.set(Calendar.HOUR_OF_DAY, manualSunset / 100);
			calendar.set(Calendar.MINUTE, manualSunset % 100);
			calendar.set(Calendar.SECOND, 0);
			sunset = calendar.getTime();
		}
		DayWindow times = new DayWindow();
		times.sunrise = sunrise;
		times.sunset = sunset;
		return times;
	}

	public TexturePair selectScene(Tile tile, SceneMode mode, LocationTracker locationTracker) {
		TexturePair texturePair = tile.night;
		Point2D origin = tile.origin;
		Date now = new Date();
		// The instance's manual times are passed in explicitly so computeTimes can stay static.
		DayWindow times = computeTimes(now, origin, mode, locationTracker, manualSunset, manualSunrise);

		int timeToSunrise = SunCalculator.nearestDayOffset(now, times.sunrise);
		int timeFromSunset = SunCalculator.nearestDayOffset(now, times.sunset);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
		log.info("Local Time: " + dateFormat.format(now));
		log.info("Sunrise   : " + dateFormat.format(times.sunrise));
		log.info("Sunset    : " + dateFormat.format(times.sunset));
		log.info("Time to Sunrise (min):" + timeToSunrise);
		log.info("Time from Sunset  (min):" + timeFromSunset);

		if (mode == SceneMode.SLIDESHOW) {
			slideshowIndex++;
			if (slideshowIndex >= tile.ring.length)
				slideshowIndex = 0;
			texturePair = tile.ring[slideshowIndex];
		}
		else {
			// Later checks override earlier ones. The order is night, then day, then the sunrise
			// bands, then the sunset bands, which win when both match.
			if (SunCalculator.crossesZero(timeToSunrise, timeFromSunset)) {
				texturePair = tile.day;
			}
			if (tile.sunrisePairs.length > 0) {
				// A 40-minute span is split into equal integer bands. With 4 textures each band is
				// 10 wide, so 0..9 selects sunrisePairs[0]. With 3 textures the bands are 13 wide and
				// cover 0..38 only. Values outside the bands select nothing here.
				int partWidth = 40 / tile.sunrisePairs.length;
				for (int i = 0; i < tile.sunrisePairs.length; i++) {
					if (timeToSunrise >= i * partWidth && timeToSunrise < (i + 1) * partWidth) {
						texturePair = tile.sunrisePairs[i];
					}
				}
			}
			if (tile.sunsetPairs.length > 0) {
				int partWidth = 40 / tile.sunsetPairs.length;
				for (int i = 0; i < tile.sunsetPairs.length; i++) {
					if (timeFromSunset >= i * partWidth && timeFromSunset < (i + 1) * partWidth) {
						texturePair = tile.sunsetPairs[i];
					}
				}
			}
		}
		return texturePair;
	}

	public boolean updateManualTimes(int sunrise, int sunset) {
		// Reports whether either time differed, so a caller can reselect the scene only when
		// something changed.
		boolean manualChanged = manualSunrise != sunrise || manualSunset != sunset;

		manualSunrise = sunrise;
		manualSunset = sunset;
		return manualChanged;
	}
}
