/*
 * Adapts a list of ViewItems to RecyclerView, using each item's ViewType id as the RecyclerView
 * view type. That type's factory inflates the view, and the type's BindingSet caches its child
 * views. Each bind hands the holder the item's own BindingSet. Attaching a holder to the window
 * attaches those bindings so refresh can reach the view, and detaching releases them.
 */
package de.fenvemex.binding;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BindingAdapter extends android.support.v7.widget.RecyclerView.Adapter {

    /**
     * getItemViewType fills this map. RecyclerView calls that before it creates a holder of that
     * type, so inflateViewHolder can find the ViewType by its id.
     */
    private final SparseArray<ViewType> viewTypes = new SparseArray<ViewType>();
    private ArrayList<ViewItem> items;

    public BindingAdapter(ArrayList<ViewItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType = items.get(position).getViewType();
        viewTypes.put(viewType.getId(), viewType);
        return viewType.getId();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        recycleViewHolder((ViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    public void recycleViewHolder(ViewHolder holder) {
    }

    public void bindViewHolder(ViewHolder holder, int position) {
    	// The holder keeps the set of the item last bound to it, and attachViewHolder later
    	// attaches that same set.
    	holder.binding = items.get(position).getBindings();
        holder.binding.bindViews(holder.view);
    }

    public void attachViewHolder(ViewHolder holder) {
        holder.attach();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = viewTypes.get(viewType);
        View view = type.getFactory().createView(parent);
        // Stores the child views in the root's tag. bindViews and attachViews read that tag, so
        // this has to run before either.
        type.getBindings().cacheViews(view);
        return new ViewHolder(view, parent);
    }

    @Override
    public void onViewAttachedToWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
    	attachViewHolder((ViewHolder) holder);
    }

    public void detachViewHolder(ViewHolder holder) {
    	holder.detach();
    }

    @Override
    public void onViewDetachedFromWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
    	detachViewHolder((ViewHolder) holder);
    }

    protected static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public final View view;
        public BindingSet binding;

        public ViewHolder(View view, ViewGroup parent) {
            super(view);
            this.view = view;
        }

        public void attach() {
            binding.attachViews(view);
        }

        public void detach() {
            binding.clearViews();
        }
    }
}
