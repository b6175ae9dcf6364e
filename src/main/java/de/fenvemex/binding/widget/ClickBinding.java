/*
 * Installs a click listener on the bound view, replacing any set before.
 */
package de.fenvemex.binding.widget;

import android.view.View;

import de.fenvemex.binding.Binding;

public class ClickBinding extends Binding {

	private View.OnClickListener listener;

	public ClickBinding(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void bindView(View view) {
		view.setOnClickListener(listener);
	}

}
