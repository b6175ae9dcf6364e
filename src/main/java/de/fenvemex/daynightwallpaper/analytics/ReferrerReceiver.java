/*
 * Handles a broadcast carrying a "referrer" extra, reports it as a SOCIAL/DETECT event and stores
 * any non-empty value in the "REFERRER_OBSERVER" preferences under "REFERRER", overwriting the
 * previous one.
 */
package de.fenvemex.daynightwallpaper.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes.Category;
import de.fenvemex.a.tracking.EventTypes.Severity;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = ReferrerReceiver.class.getName();

	private EventTracker referrerLog = new EventTracker(Category.SOCIAL);

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (bundle != null) {

			String referrer = bundle.getString("referrer");

			// Sent before the check below, so a null or empty referrer is still reported.
			referrerLog.send(Severity.DETECT, "referrer", referrer);

			if (referrer != null && referrer.length() > 0) {
				SharedPreferences prefs =
						context.getSharedPreferences("REFERRER_OBSERVER", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("REFERRER", referrer);
				// apply() returns at once and writes to disk in the background.
				editor.apply();
			}

		}

	}

}
