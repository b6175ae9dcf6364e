/*
 * Puts a string into a TextView, and setText updates an attached view at once. The bound view must
 * be a TextView, or the cast throws.
 */
package de.fenvemex.binding.widget;

import android.view.View;
import android.widget.TextView;

import de.fenvemex.binding.Binding;

public class TextBinding extends Binding {

    private String text;

    public TextBinding() {
    }

    public TextBinding(String text) {
        this.text = text;
    }

    @Override
    protected void bindView(View view) {
        TextView textView = (TextView) view;
        textView.setText(text);

    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

}
