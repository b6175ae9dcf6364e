/*
 * Implements AnalyticsSink by turning an array of key/value events into a Bundle and handing it
 * with an event name to the `a` instance held in `firebase`. A content click uses the fixed name
 * "select_content"; every other event gets a name built from its category, label and action. The
 * opt-out flag is stored in the "analytics" preferences and pushed to that instance at
 * construction and on each change.
 */
package de.fenvemex.daynightwallpaper.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.a.a;

import de.fenvemex.a.tracking.AnalyticsEvent;
import de.fenvemex.a.tracking.AnalyticsSink;
import de.fenvemex.a.tracking.EventTypes.Category;
import de.fenvemex.a.tracking.EventTypes.Severity;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsTracker implements AnalyticsSink {

	private final SharedPreferences prefs;

	private a firebase;

	public AnalyticsTracker(Context context) {
		prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);

		firebase = a.a(context);
		firebase.a("debug", "false");
		// Passes the negation of the stored opt-out flag, so the default of false passes true.
		firebase.a(!isOptOut());
	}

	private Map<String, String> toMap(AnalyticsEvent[] eventValues) {
		// With duplicate keys the last event wins, and entries come out in sorted key order.
		Map<String, String> values = new TreeMap<>();
		for (AnalyticsEvent v : eventValues)
			values.put(v.key, v.value);
		return values;
	}

	private void logSelectContent(Map<String, String> values) {

		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> v : values.entrySet())
			bundle.putString("ca_" + v.getKey(), v.getValue());

		firebase.a("select_content", bundle);
	}

	@Override
	public void send(AnalyticsEvent[] values) {

		Map<String, String> valueMap = toMap(values);
		String category = valueMap.get("category");
		String action = valueMap.get("action");
		String label = valueMap.get("label");


		// TextUtils.equals is null-safe, so events without a category or action fall through to
		// the else branch.
		if (TextUtils.equals(category, Category.CONTENT.name()) && TextUtils.equals(action,
				Severity.CLICK.name())) {
			logSelectContent(valueMap);
		} else {

			Bundle bundle = new Bundle();

			for (AnalyticsEvent v : values) {
				// A numeric timing goes in as a long under "value"; a digit string too long for a
				// long, such as 20 nines, throws and is kept as the string "ca_timing".
				if (TextUtils.equals(v.key, "timing") && TextUtils.isDigitsOnly(v.value)) {
					try {
						bundle.putLong("value", Long.parseLong(v.value));
					} catch (NumberFormatException e) {
						// fallback
						bundle.putString("ca_" + v.key, v.value);
					}
				} else
					bundle.putString("ca_" + v.key, v.value);
			}

			// event name is built from category, label and action
			String event = category + "_" + label + "_" + action;

			// For category "CONTENT", label "menu" and action "SHOW" the name is
			// "CONTENT_menu_SHOW"; a missing part appears as "null".
			firebase.a(event, bundle);

		}

	}

	@Override
	public boolean isOptOut() {
		return prefs.getBoolean("analytics_opt_out", false);
	}

	@Override
	public void setOptOut(boolean optOut) {
		// The instance is updated before the flag is persisted, and apply() writes asynchronously.
		firebase.a(!optOut);
		prefs.edit().putBoolean("analytics_opt_out", optOut).apply();
	}


}
