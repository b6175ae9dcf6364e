/*
 * Computes sunrise and sunset times from a date and coordinates with a closed-form solar position
 * model in Julian centuries. It also has helpers that compare times in minutes. sunriseTime and
 * sunsetTime turn the GMT date into a Julian day at 0h. riseMinutes or setMinutes then estimate
 * the transit, take declination and equation of time there, and solve the hour angle in two
 * passes. The minutes count from midnight GMT; all methods are static and share no state.
 */
package de.fenvemex.solar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SunCalculator {
	/**
	 * Returns the signed minutes from actual to requested. It also tries actual shifted one day
	 * forward and back, keeps the smallest magnitude, and on a tie keeps the earlier candidate.
	 * Example: requested 23:50 and actual 00:10 of the same date give 1420, then -20 a day later,
	 * so -20.
	 */
	public static int nearestDayOffset(Date requested, Date actual) {
		Calendar c = Calendar.getInstance();
		c.setTime(actual);
		int distance = minutesBetween(requested, c.getTime());

		c.add(Calendar.DATE, 1);
		int deltaM = minutesBetween(requested, c.getTime());
		if (Math.abs(deltaM) < Math.abs(distance)) {
			distance = deltaM;
		}

		c.setTime(actual);
		c.add(Calendar.DATE, -1);
		deltaM = minutesBetween(requested, c.getTime());
		if (Math.abs(deltaM) < Math.abs(distance)) {
			distance = deltaM;
		}
		return distance;
	}

	/**
	 * Traced: (5, -3), (5, 10) and (-10, -3) give true; (-3, 5) and (10, 5) give false.
	 */
	public static boolean crossesZero(int minA, int minB) {
		return (minA > 0 && minB < 0) || (minB > minA && minA > 0)
				|| (minB > minA && minB < 0);
	}

	private static int minutesBetween(Date dA, Date dB) {
		// Integer division drops the remainder before 0.5 is added, so 90 seconds gives 1 and 150
		// seconds gives 2.
		return (int) (((dA.getTime() - dB.getTime()) / 1000 / 60) + 0.5);
	}

	private static double toJulianCenturies(double julianDay) {
		// Note: Jan. 1, 2000 (noon) is 2451545.0 in Julian Days
		return (julianDay - 2451545.0) / 36525;
	}

	private static double fromJulianCenturies(double julianCenturies) {
		// inverse of above
		return (julianCenturies * 36525.0) + 2451545.0;
	}

	/**
	 * Wrapped into 0..360 degrees one turn at a time; exactly 360 or 0 stays as it is.
	 */
	private static double meanLongitude(double julianCenturies) {
		double a = 280.46646 + julianCenturies * (36000.76983 + 0.0003032 * julianCenturies);
		while (a > 360.0) {
			a -= 360.0;
		}
		while (a < 0.0) {
			a += 360.0;
		}
		return a; // in degrees
	}

	private static double meanAnomaly(double julianCenturies) {
		return 357.52911 + julianCenturies
				* (35999.05029 - 0.0001537 * julianCenturies);
	}

	private static double eccentricity(double julianCenturies) {
		return 0.016708634 - julianCenturies
				* (0.000042037 + 0.0000001267 * julianCenturies);
	}

	private static double equationOfCenter(double julianCenturies) {
		double m = meanAnomaly(julianCenturies);
		double mrad = toRadians(m);
		double sinm = Math.sin(mrad);
		double sin2m = Math.sin(mrad + mrad);
		double sin3m = Math.sin(mrad + mrad + mrad);
		return sinm
				* (1.914602 - julianCenturies * (0.004817 + 0.000014 * julianCenturies))
				+ sin2m * (0.019993 - 0.000101 * julianCenturies)
				+ sin3m * 0.000289;
	}

	private static double trueLongitude(double julianCenturies) {
		return meanLongitude(julianCenturies)
				+ equationOfCenter(julianCenturies);
	}

	private static double apparentLongitude(double julianCenturies) {
		return trueLongitude(julianCenturies)
				- 0.00569 - 0.00478
				* Math.sin(toRadians(125.04 - 1934.136 * julianCenturies));
	}

	/**
	 * Assembles 23 + (26 + s/60)/60 degrees, with s the seconds polynomial; at T = 0 that is about
	 * 23.4393.
	 */
	private static double meanObliquity(double julianCenturies) {
		return 23
				+ (26 + (21.448 - julianCenturies
						* (46.815 + julianCenturies * (0.00059 - julianCenturies * (0.001813)))) / 60)
				/ 60;
	}

	private static double correctedObliquity(double julianCenturies) {
		return meanObliquity(julianCenturies) + 0.00256
				* Math.cos(toRadians(125.04 - 1934.136 * julianCenturies));
	}

	private static double solarDeclination(double julianCenturies) {
		return toDegrees(Math.asin(Math.sin(toRadians(correctedObliquity(julianCenturies)))
				* Math.sin(toRadians(apparentLongitude(julianCenturies)))));
	}

	/**
	 * y is tan squared of half the obliquity. The series yields radians, and degrees times 4 give
	 * minutes, as 360 degrees span 1440 minutes.
	 */
	private static double equationOfTimeMinutes(double julianCenturies) {
		double epsilon = correctedObliquity(julianCenturies);
		double l0 = meanLongitude(julianCenturies);
		double e = eccentricity(julianCenturies);
		double m = meanAnomaly(julianCenturies);
		double y = Math.tan(toRadians(epsilon) / 2);
		y *= y;
		double rl0 = toRadians(l0);
		double sin2l0 = Math.sin(2 * rl0);
		double sinm = Math.sin(toRadians(m));
		double cos2l0 = Math.cos(2 * rl0);
		double sin4l0 = Math.sin(4 * rl0);
		double sin2m = Math.sin(2 * toRadians(m));
		double etime = y * sin2l0 - 2 * e * sinm + 4 * e * y * sinm * cos2l0
				- 0.5 * y * y * sin4l0 - 1.25 * e * e * sin2m;
		return toDegrees(etime) * 4;
	}

	/**
	 * Gives the solar-noon minutes after 0h UT for the longitude as passed; the public methods
	 * negate it. The result is 720 plus 4 per degree minus the equation of time. The equation of
	 * time is evaluated at a noon guess, then at the time that guess gives. Example: -15 yields
	 * 660 minus the equation of time.
	 */
	private static double refineTransit(double julianCenturies, double longitude) {
		// first guess from the time of local noon, then one refinement step
		double noon = toJulianCenturies(fromJulianCenturies(julianCenturies) + longitude / 360.0);
		double rTransitTime = longitude * 4.0 + 720.0 - equationOfTimeMinutes(noon);
		double refined = toJulianCenturies(rTransitTime / 1440.0 + (fromJulianCenturies(julianCenturies) - 0.5));
		return longitude * 4.0 + 720.0 - equationOfTimeMinutes(refined);
	}

	/**
	 * Math.acos returns NaN when its argument leaves -1..1, which the division by cos(latitude)
	 * allows near the poles. That NaN reaches the returned minutes.
	 */
	private static double riseHourAngle(double latitude, double solarDeclination) {
		double latR = toRadians(latitude);
		double sdR = toRadians(solarDeclination);
		double HAarg = (
				Math.cos(toRadians(90.833))
						/ (Math.cos(latR) * Math.cos(sdR))
						- Math.tan(latR) * Math.tan(sdR)
		);
		double HA = Math.acos(HAarg);
		return HA; // in radians (for sunset, use -HA)
	}

	/**
	 * Negated, so setMinutes adds the hour angle where riseMinutes subtracts it.
	 */
	private static double setHourAngle(double latitude, double solarDeclination) {
		double latR = toRadians(latitude);
		double sdR = toRadians(solarDeclination);
		double HAarg = (
				Math.cos(toRadians(90.833))
						/ (Math.cos(latR) * Math.cos(sdR))
						- Math.tan(latR) * Math.tan(sdR)
		);
		double HA = Math.acos(HAarg);
		return -HA; // in radians (for sunset, use -HA)
	}

	/**
	 * Minutes from 0h UT of julianDay, with the second pass re-evaluated at the first estimate.
	 * Example: longitude 0, hour angle 90 degrees and equation of time 0 give (0 - 90) * 4 + 720 =
	 * 360, so 06:00; setMinutes gives 1080.
	 */
	private static double riseMinutes(double julianDay, double latitude, double longitude) {
		double startJc = toJulianCenturies(julianDay);
		double first = refineTransit(startJc, longitude) / 1440.0;
		double jc = toJulianCenturies(julianDay + first);
		double eqTime = equationOfTimeMinutes(jc);
		double solarDec = solarDeclination(jc);
		double minutes = (longitude - toDegrees(riseHourAngle(latitude, solarDec))) * 4 + 720 - eqTime;
		jc = toJulianCenturies(fromJulianCenturies(startJc) + minutes / 1440.0);
		eqTime = equationOfTimeMinutes(jc);
		solarDec = solarDeclination(jc);
		minutes = (longitude - toDegrees(riseHourAngle(latitude, solarDec))) * 4 + 720 - eqTime;
		return minutes;
	}

	private static double setMinutes(double julianDay, double latitude, double longitude) {
		double startJc = toJulianCenturies(julianDay);
		double first = refineTransit(startJc, longitude) / 1440.0;
		double jc = toJulianCenturies(julianDay + first);
		double eqTime = equationOfTimeMinutes(jc);
		double solarDec = solarDeclination(jc);
		double minutes = (longitude - toDegrees(setHourAngle(latitude, solarDec))) * 4 + 720 - eqTime;
		jc = toJulianCenturies(fromJulianCenturies(startJc) + minutes / 1440.0);
		eqTime = equationOfTimeMinutes(jc);
		solarDec = solarDeclination(jc);
		minutes = (longitude - toDegrees(setHourAngle(latitude, solarDec))) * 4 + 720 - eqTime;
		return minutes;
	}

	/**
	 * Converts a Gregorian date to the Julian day at 0h UT, with January and February counting as
	 * months 13 and 14 of the year before. Example: 2000-01-01 becomes 1999/13, a = 19, b = -13,
	 * and 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
	 */
	private static double julianDay(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		double jd = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
		return jd;
	}

	/**
	 * Calendar months are 0-based, hence month + 1. Longitude is negated, and the argument order
	 * becomes latitude, longitude. A NaN result casts to 0 ms, which gives midnight GMT.
	 */
	public static Date sunriseTime(Date forDay, double longitude, double latitude) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(forDay.getTime());
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		// Minutes outside 0..1440 move the result onto the neighbouring date.
		cal.set(year, month, date, 0, 0, 0);
		cal.setTimeInMillis(cal.getTimeInMillis() + (long) (riseMinutes(julianDay(year, month + 1, date), latitude, -longitude) * 60 * 1000));
		return cal.getTime();
	}

	public static Date sunsetTime(Date forDay, double longitude, double latitude) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(forDay.getTime());
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		cal.set(year, month, date, 0, 0, 0);
		cal.setTimeInMillis(cal.getTimeInMillis() + (long) (setMinutes(julianDay(year, month + 1, date), latitude, -longitude) * 60 * 1000));
		return cal.getTime();
	}

	private static double toDegrees(double rad) {
		return 180.0 * rad / Math.PI;
	}

	private static double toRadians(double deg) {
		return Math.PI * deg / 180.0;
	}
}
