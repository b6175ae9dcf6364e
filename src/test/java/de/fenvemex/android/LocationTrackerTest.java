package de.fenvemex.android;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
	private final LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication());

	/** Offers a fix taken at the given minute with the given accuracy; true if it becomes the location. */
	private boolean taken(String provider, int minute, float accuracy) {
		Location fix = new Location(provider);
		fix.setTime(minute * 60000L);
		fix.setAccuracy(accuracy);
		tracker.onLocationChanged(fix);
		return tracker.getLocation() == fix;
	}

	@Test
	public void betterFixByAgeThenAccuracyThenProvider() {
		assertTrue(taken(GPS_PROVIDER, 10, 50));
		assertFalse(taken(GPS_PROVIDER, 7, 5));
		assertTrue(taken(NETWORK_PROVIDER, 9, 20));
		assertTrue(taken(NETWORK_PROVIDER, 10, 20));
		assertFalse(taken(NETWORK_PROVIDER, 10, 20));
		assertFalse(taken(GPS_PROVIDER, 11, 100));
		assertTrue(taken(NETWORK_PROVIDER, 11, 100));
		assertFalse(taken(NETWORK_PROVIDER, 12, 301));
		assertTrue(taken(GPS_PROVIDER, 14, 1000));
	}
}
