/*
 * Ties a view factory to a BindingSet under an id from a static counter, which starts at 1 and
 * gives each construction a new value. BindingAdapter uses this id as the RecyclerView view type.
 */
package de.fenvemex.binding;

public class ViewType {

	private final int id;
	private static int nextId = 0;
	private final ViewFactory factory;
	private final BindingSet bindings;

	public ViewType(ViewFactory factory, BindingSet bindings) {
		super();
		nextId++;
		this.id = nextId;
		this.factory = factory;
		this.bindings = bindings;
	}

	protected int getId() {
		return id;
	}

	protected ViewFactory getFactory() {
		return factory;
	}

	protected BindingSet getBindings() {
		return bindings;
	}



}
