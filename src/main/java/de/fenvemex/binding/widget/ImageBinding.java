/*
 * Shows a drawable resource in an ImageView; setResId updates an attached view at once. bindView
 * casts, so the bound view must be an ImageView.
 */
package de.fenvemex.binding.widget;

import android.view.View;
import android.widget.ImageView;

import de.fenvemex.binding.Binding;

public class ImageBinding extends Binding {

    int resId;

    public ImageBinding(int resId) {
        this.resId = resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
        refresh();
    }

    @Override
    protected void bindView(View view) {
        ((ImageView) view).setImageResource(resId);
    }

}
