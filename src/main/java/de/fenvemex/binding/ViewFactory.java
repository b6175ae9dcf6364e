/*
 * Creates an item's root view for the parent it will go into.
 */
package de.fenvemex.binding;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {

	View createView(ViewGroup parent);
}
