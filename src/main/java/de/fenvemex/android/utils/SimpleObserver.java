/*
 * Callback interface that SimpleObservable invokes without any value.
 */
package de.fenvemex.android.utils;

public interface SimpleObserver {
	void onNotified();
}
