/*
 * Callback interface through which Observable passes each new value.
 */
package de.fenvemex.android.utils;

public interface Observer<ObservedType> {
	void onValueChanged(ObservedType newValue);
}
