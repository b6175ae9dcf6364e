/*
 * Sets a view's visibility, visible by default; the setters update an attached view at once.
 */
package de.fenvemex.binding.widget;

import android.view.View;

import de.fenvemex.binding.Binding;

public class VisibilityBinding extends Binding {

    private int visibility = View.VISIBLE;

    public VisibilityBinding() {
    }

    public VisibilityBinding(int visibility) {
        this.visibility = visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        refresh();
    }

    @Override
    protected void bindView(View view) {
        view.setVisibility(visibility);
    }

    public void setVisible(boolean visible) {
        // False maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
