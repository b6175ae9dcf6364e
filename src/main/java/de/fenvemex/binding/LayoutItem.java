/*
 * Base for items built from a layout resource. Static per-layout maps make all items of one layout
 * share a ViewType. Each item keeps its own BindingSet, which subclasses fill through addBinding
 * and addKeyedBinding.
 */
package de.fenvemex.binding;

import android.util.SparseArray;

public abstract class LayoutItem implements ViewItem {
    /**
     * These maps are static, so a type or factory stored for a layout id holds for the whole
     * process.
     */
    private final static SparseArray<ViewType> viewTypes = new SparseArray<ViewType>();
    private final static SparseArray<ViewFactory> factories = new SparseArray<ViewFactory>();
    private final BindingSet bindings = new BindingSet();
    private final ViewType viewType;
    

    /**
     * Throws once a type has been created for the id, as that type keeps its factory. Registering
     * before any item exists just replaces the factory.
     */
    public static void registerFactory(ViewFactory factory, int layoutResourceId){
		if (viewTypes.get(layoutResourceId) != null) {
			throw new IllegalStateException("ViewFactory for layout resource id:"+layoutResourceId+" is already registered!");
		}
		factories.put(layoutResourceId, factory);
    }
    
    public LayoutItem(int layoutResourceId) {
        ViewType type = viewTypes.get(layoutResourceId);
        if (type == null) {
        	ViewFactory factory = factories.get(layoutResourceId);
        	if(factory == null){
        		factory = new ResourceViewFactory(layoutResourceId);
        	}
            // The type keeps this first item's BindingSet, and the adapter caches child views with
            // it. So in a BindingAdapter, each keyed id of a later item of this layout must also
            // be keyed in the first.
            type = new ViewType(factory, bindings);
            viewTypes.put(layoutResourceId, type);
        }
        viewType = type;
    }

    public final <T extends Binding> T addBinding(T bind) {
        return bindings.addBinding(bind);
    }

    public final <T extends Binding> T addKeyedBinding(T bind, int key) {
        return bindings.addKeyedBinding(bind, key);
    }

    @Override
    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public BindingSet getBindings() {
        return bindings;
    }

}
