/*
 * Pads every item view by the same spacing on left, top and right, and adds bottom spacing only to
 * the item whose parent.f(view) value equals state.e() minus one.
 */
package de.fenvemex.daynightwallpaper.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing between item views in a RecyclerView List.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ListSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isLastItem = parent.f(view) == state.e() - 1;
        outRect.set(spacing, spacing, spacing, isLastItem ? spacing : 0);
    }
}
