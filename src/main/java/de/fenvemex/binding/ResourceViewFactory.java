/*
 * Inflates one fixed layout resource; LayoutItem falls back to it for ids without a registered
 * factory.
 */
package de.fenvemex.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResourceViewFactory implements ViewFactory {

	private final int layoutResId;

	protected ResourceViewFactory(int layoutId) {
		this.layoutResId = layoutId;
	}

	@Override
	public View createView(ViewGroup root) {
		// Not attached here; the caller adds the view.
		return LayoutInflater.from(root.getContext()).inflate(layoutResId, root, false);
	}

}
