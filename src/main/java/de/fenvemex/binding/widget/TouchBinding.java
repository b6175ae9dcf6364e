/*
 * Installs a touch listener on the bound view, replacing any set before; it is applied only at
 * bind time.
 */
package de.fenvemex.binding.widget;

import android.view.View;

import de.fenvemex.binding.Binding;

public class TouchBinding extends Binding {

    private View.OnTouchListener listener;

    public TouchBinding(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindView(View view) {
        view.setOnTouchListener(listener);
    }

}
