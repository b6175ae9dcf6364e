/*
 * Robolectric tests of LocationTracker on the test application. The helper taken() offers a
 * hand-built fix to onLocationChanged and checks whether getLocation then returns that very
 * object. One test walks a sequence of fixes through the tracker's choice. The other attaches a
 * listener, starts updates through the shadowed LocationManager, and checks what the listener
 * hears and that stopping removes the registration.
 */
package de.fenvemex.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
	private final LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication());

	/** Offers a fix taken at the given minute with the given accuracy; true if it becomes the location. */
	private boolean taken(String provider, int minute, float accuracy) {
		Location fix = new Location(provider);
		// The long literal keeps the product in long milliseconds, so minute 10 becomes 600000.
		fix.setTime(minute * 60000L);
		fix.setAccuracy(accuracy);
		tracker.onLocationChanged(fix);
		// Identity, not equality, decides the result, so a refused fix leaves the earlier object
		// in place even when its values match.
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

	@Test
	public void listenerHearsTakenFixesAndTheCachedOneOnStartUntilStopped() {
		List<Location> heard = new ArrayList<>();
		tracker.setListener(heard::add);
		assertTrue(taken(NETWORK_PROVIDER, 10, 50));
		assertFalse(taken(NETWORK_PROVIDER, 7, 5));
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(NETWORK_PROVIDER, true);
		tracker.startUpdates();
		assertEquals(2, heard.size());
		Location fix = new Location(NETWORK_PROVIDER);
		fix.setTime(20 * 60000L);
		location.simulateLocation(fix);
		// The simulated fix reaches the tracker only once the main looper runs; without its
		// timestamp set it still counts as newer than minute 10.
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(heard.get(0), heard.get(0), fix), heard);
		tracker.stopUpdates();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}
}
