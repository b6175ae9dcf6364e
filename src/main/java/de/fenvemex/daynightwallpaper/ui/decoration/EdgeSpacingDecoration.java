package de.fenvemex.daynightwallpaper.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around item views in a RecyclerView List, with top spacing only on the first item
 * and bottom spacing only on the last item.
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first item gets top spacing and only the last gets bottom spacing, so inner
        // items touch vertically while left and right stay padded.
        int position = parent.f(view);
        boolean isLastItem = position == state.e() - 1;
        boolean isFirstItem = position == 0;
        outRect.set(spacing, isFirstItem ? spacing : 0, spacing, isLastItem ? spacing : 0);
    }
}
