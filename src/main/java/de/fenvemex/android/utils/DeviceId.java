/*
 * Gives every instance the same device identifier, cached in a static field and in the private
 * preferences file uuid.xml so that it survives restarts. Only the first construction reads or
 * derives the id, and getDeviceId returns the cached value.
 */
package de.fenvemex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {

	protected static String deviceId;

	public DeviceId(Context context) {
		if (deviceId == null) {
			// The second check under the class lock means that concurrent first constructions
			// compute and store only one id.
			synchronized (DeviceId.class) {
				if (deviceId == null) {
					final SharedPreferences prefs = context.getSharedPreferences("uuid.xml", Context.MODE_PRIVATE);
					String id = prefs.getString("device_id", null);

					if (id != null) {
						// Use the ids previously computed and stored in the
						// prefs file
						deviceId = id;

					} else {
						final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

						try {
							// The prefix marks the source. AA- comes from the Android ID unless it
							// equals the excluded constant, AT- from the telephony id, and AR-
							// from a random UUID. The first two are name-based UUIDs, so equal
							// input always yields an equal id.
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								deviceId = "AA-" + UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
							} else {
								String telephonyId;

								try {
									final TelephonyManager telephonyManager = (TelephonyManager) context
											.getSystemService(Context.TELEPHONY_SERVICE);
									telephonyId = telephonyManager.getDeviceId();
								} catch (SecurityException e) {
									// not allowed
									telephonyId = null;
								}

								if (telephonyId != null) {
									deviceId = "AT-"
											+ UUID.nameUUIDFromBytes(telephonyId.getBytes("utf8")).toString();
								} else {
									deviceId = "AR-" + UUID.randomUUID().toString();
								}
							}
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}

						// Storing the id keeps even a random one stable across launches.
						prefs.edit().putString("device_id", deviceId).apply();
					}
				}
			}
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

}
