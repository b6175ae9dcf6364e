// Stands in for the analytics measurement service: writes each call to the Android log and sends nothing anywhere.
package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class dh {
	private static final String TAG = "Analytics";
	private static dh instance;
	private final com.google.firebase.a.a analytics = new com.google.firebase.a.a(this);
	private boolean enabled = true;

	public static synchronized dh a(Context context) {
		if (instance == null)
			instance = new dh();
		return instance;
	}

	public com.google.firebase.a.a n() {
		return analytics;
	}

	public dh m() {
		return this;
	}

	public void a(String eventName, Bundle eventParams) {
		// Nothing is collected while collection is off.
		if (enabled)
			Log.i(TAG, "event " + eventName + " " + eventParams);
	}

	public void a(String propertyName, String property) {
		if (enabled)
			Log.i(TAG, "user property " + propertyName + "=" + property);
	}

	public void a(boolean measurementEnable) {
		enabled = measurementEnable;
		Log.i(TAG, "collection enabled " + measurementEnable);
	}
}
