/*
 * Sets a view's alpha, either at once or as a 1000 ms animation; the default is fully opaque.
 */
package de.fenvemex.binding.widget;

import android.view.View;

import de.fenvemex.binding.Binding;

public class AlphaBinding extends Binding {

    private float alpha;
    private float appliedAlpha;
    private boolean animated = false;

    public AlphaBinding() {
        this.alpha = 1;
    }

    public AlphaBinding(float alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        refresh();
    }

    @Override
    protected void bindView(View view) {
        if (animated) {
            view.animate().alpha(alpha).setDuration(1000);
        } else {
            view.setAlpha(alpha);
        }
        appliedAlpha = alpha;
    }

    /**
     * Takes effect at the next bind or refresh; it does not refresh by itself.
     */
    public void setAnimated(boolean animate) {
        this.animated = animate;
    }

}
