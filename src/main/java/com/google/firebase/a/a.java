/*
 * Wraps one dh instance and forwards each call to the object returned by its m(): an event name
 * with its Bundle, a named string property, or an enable flag.
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.b.dh;

public final class a {
    private final dh a;

    public a(dh measurement) {
        com.google.android.gms.common.internal.c.a(measurement);
        a = measurement;
    }

    /**
     * The instance comes from n() on what dh.a(context) returns.
     */
    public static a a(Context context) {
        return dh.a(context).n();
    }

    public void a(String eventName, Bundle eventParams) {
        a.m().a(eventName, eventParams);
    }

    public void a(String propertyName, String property) {
        a.m().a(propertyName, property);
    }

    public void a(boolean measurementEnable) {
        a.m().a(measurementEnable);
    }

    public static class c {
    }

    public static class b {
    }

    public static class a_2 {
    }
}
