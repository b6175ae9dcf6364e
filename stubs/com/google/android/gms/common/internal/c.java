// Stands in for the analytics measurement service's null check.
package com.google.android.gms.common.internal;

public class c {
	public static <T> T a(T reference) {
		if (reference == null)
			throw new NullPointerException();
		return reference;
	}
}
