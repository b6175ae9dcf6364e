/*
 * Inflates an item's view into a parent layout and binds it directly. Caching comes first because
 * attaching and binding read the cached children from the view's tag.
 */
package de.fenvemex.binding;

import android.view.View;
import android.view.ViewGroup;

public class ItemRenderer {

    public void render(ViewItem item, ViewGroup root) {
        View view = item.getViewType().getFactory().createView(root);
        root.addView(view);
        BindingSet itemBinding = item.getBindings();
        itemBinding.cacheViews(view);
        itemBinding.attachViews(view);
        itemBinding.bindViews(view);

    }
}
