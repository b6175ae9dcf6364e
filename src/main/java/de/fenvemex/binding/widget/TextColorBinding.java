/*
 * Sets a TextView's text color from a color int; until setColor runs, the field is 0 and bindView
 * applies that.
 */
package de.fenvemex.binding.widget;

import android.view.View;
import android.widget.TextView;

import de.fenvemex.binding.Binding;

public class TextColorBinding extends Binding {

	private int color;

	public void setColor(int color) {
		this.color = color;
		refresh();
	}

	@Override
	protected void bindView(View view) {
		TextView textView=(TextView)view;
		textView.setTextColor(color);

	}

}
