/*
 * Pairs an item's shared view type with its own bindings.
 */
package de.fenvemex.binding;

public interface ViewItem {

	ViewType getViewType();
	BindingSet getBindings();
}
