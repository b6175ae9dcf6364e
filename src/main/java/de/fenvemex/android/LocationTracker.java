package de.fenvemex.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

import java.util.List;

public class LocationTracker implements LocationListener {
  public interface LocationCallback {
    void onLocation(Location location);
  }

  private static final Logger logger = LoggerFactory.getLogger(LocationTracker.class);
  private final LocationManager locationManager;
  private LocationCallback listener = null;
  private Location lastLocation;

  public LocationTracker(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void setListener(LocationCallback listener) {
    this.listener = listener;
  }

  /**
   * Decides whether a fix replaces lastLocation, using its age first, then its accuracy and its
   * provider.
   */
  private boolean isBetterLocation(Location location) {
    if (lastLocation == null) {
      // A new location is always better than no location
      return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - lastLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > 2 * DateUtils.MINUTE_IN_MILLIS;
    boolean isSignificantlyOlder = timeDelta < -2 * DateUtils.MINUTE_IN_MILLIS;
    boolean isNewer = timeDelta > 0;

    // If it's been more than two minutes since the current location, use the new location
    if (isSignificantlyNewer) {
      return true;
      // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    // Worse by more than 200 meters. For example 260 against 50 gives a delta of 210, which
    // rejects the fix even if it is newer and from the same provider.
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = location.getProvider().equals(
        lastLocation.getProvider());

    // Determine location quality using a combination of timeliness and accuracy
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else {
      // A newer, somewhat less accurate fix is accepted only from the same provider.
      return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }
  }

  public void startUpdates() {
    Criteria criteria = new Criteria();
    // The no-argument variant asks for coarse, low-power and free providers only.
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(false);
    criteria.setSpeedRequired(false);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    startUpdates(criteria);
  }

  public void startUpdates(Criteria criteria) {
    // Only enabled providers are listed; with none enabled, no updates are requested.
    List<String> providers = locationManager.getProviders(criteria, true);

    for (String name : providers) {
      // Minimum time 0 and minimum distance 0 request every update the provider delivers. They arrive
      // on the main looper, as the wallpaper's GL thread that may call this has none.
      locationManager.requestLocationUpdates(name, 0, 0, this, Looper.getMainLooper());
      locationManager.getProvider(name);
    }
    // A cached fix is replayed at once, so the callback need not wait for the first update.
    if (lastLocation != null) {
      if (listener != null) {
        listener.onLocation(lastLocation);
      }
    }
  }

  /** Removes the registrations that startUpdates made. */
  public void stopUpdates() {
    locationManager.removeUpdates(this);
  }

  public Location getLocation() {
    try {
      // Only this overload catches SecurityException; with the location permission missing it logs
      // and returns null.
      return getLocation(new Criteria());
    } catch (SecurityException e) {
      logger.error("Unable to get location!", e);
    }
    return null;
  }

  public Location getLocation(Criteria criteria) {
    // Providers are queried only while nothing is cached; once a fix exists, this returns it
    // without refreshing.
    if (lastLocation == null) {
      List<String> providers = locationManager.getProviders(criteria, true);

      for (String name : providers) {
        Location lastKnown = locationManager.getLastKnownLocation(name);
        // Each last-known fix is weighed against the best found so far, so the result depends on
        // the order of the providers.
        if (lastKnown != null && isBetterLocation(lastKnown)) {
          this.lastLocation = lastKnown;
        }
      }
    }
    return lastLocation;
  }

  @Override
  public void onLocationChanged(Location location) {
    // The listener hears only fixes that pass isBetterLocation.
    if (isBetterLocation(location)) {
      lastLocation = location;

      if (listener != null) {
        listener.onLocation(location);
      }
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }
}
