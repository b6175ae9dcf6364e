/*
 * Keeps one elevation value and applies it to the bound view, which must be a CardView, each time
 * it is bound.
 */
package de.fenvemex.daynightwallpaper.ui.appearance;

import android.support.v7.widget.CardView;
import android.view.View;

import de.fenvemex.binding.Binding;

/**
 * Sets a CardView elevation.
 */
public class CardElevationCell extends Binding {

    /**
     * Starts at zero, so a card bound before any setElevation call gets no elevation.
     */
    private float elevation = 0.0f;

    /**
     * The value is stored before the inherited refresh() is called, so any rebind that refresh()
     * starts already sees the new elevation.
     */
    public void setElevation(float elevation) {
        this.elevation = elevation;
        refresh();
    }

    @Override
    protected void bindView(View view) {
        CardView cardView = (CardView) view;
        cardView.setCardElevation(elevation);
    }

}
