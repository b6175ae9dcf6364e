/*
 * Handles an incoming broadcast by saving a non-empty referrer extra in preferences and sending
 * all extras as one referrer event. Each other extra goes into the event map as a string under its
 * own key, and the referrer goes in under REF.
 */
package de.fenvemex.android.utils.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives a referrer parameter
 */
public class ReferrerReceiver extends BroadcastReceiver
{
    private static final String TAG = ReferrerReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        EventReporter reporter = new EventReporter(context);
        Map<String,String> eventData = new HashMap<String, String>();

        String referrer = extras.getString("referrer");
        // A missing or empty referrer is neither stored nor added, and each later non-empty one
        // overwrites the stored value.
        if (referrer != null && referrer.length() > 0)
        {
            SharedPreferences prefs = context.getSharedPreferences("REFERRER_OBSERVER", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("REFERRER", referrer);
            edit.commit();
            eventData.put("REF", referrer);
        }

        for (String key : extras.keySet()) {
            try
            {
                // Skipped because the referrer was already added under REF.
                if (key.equals("referrer"))
                    continue;

                // A null value throws here; the catch logs it and skips only that key.
                String valueStr = extras.get(key).toString();
                eventData.put(key, valueStr);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Intent parameter not", e);
            }
        }
        String tag = TAG;
        reporter.sendEvent(null, EventType.REFERRER, eventData);
    }
}
