/*
 * Groups an item's bindings: keyed ones target the child view with their id, and the rest target
 * the root view. cacheViews stores the looked-up children in the root's tag, and bindViews and
 * attachViews read them back from there. So cacheViews must run first on each view.
 */
package de.fenvemex.binding;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class BindingSet {

	private final List<Binding> keyedBindings = new ArrayList<Binding>();
	private List<Binding> bindings = new ArrayList<Binding>();



	final <T extends Binding> T addBinding(T bind) {
		bind.setViewId(0);
		bindings.add(bind);
		return bind;
	}

	final <T extends Binding> T addKeyedBinding(T bind, int keyId) {
		bind.setViewId(keyId);
		keyedBindings.add(bind);
		return bind;
	}

	final void clearViews() {
		for (Binding bind : keyedBindings) {
			bind.releaseView();
		}
		for (Binding bind : bindings) {
			bind.releaseView();
		}
	}

	final void cacheViews(View view) {
		SparseArray<View> viewsById = new SparseArray<View>(keyedBindings.size());
		for (Binding bind : keyedBindings) {
			View bindView = viewsById.get(bind.getViewId());
			// One findViewById runs per distinct id. An id that is not found maps to null, so a
			// later binding with that id searches again, and its bindView then receives null.
			if (bindView == null) {
				bindView = view.findViewById(bind.getViewId());
				viewsById.put(bind.getViewId(), bindView);
			}
		}
		view.setTag(viewsById);
	}

	final void bindViews(View view) {
		SparseArray<View> viewsById = (SparseArray<View>) view.getTag();
		for (Binding bind : keyedBindings) {
			bind.bindView(viewsById.get(bind.getViewId()));
		}
		for (Binding bind : bindings) {
			bind.bindView(view);
		}
	}

	final void attachViews(View view) {
		SparseArray<View> viewsById = (SparseArray<View>) view.getTag();
		for (Binding bind : keyedBindings) {
			bind.attachView(viewsById.get(bind.getViewId()));
		}
		for (Binding bind : bindings) {
			bind.attachView(view);
		}
	}

}
