/*
 * Drives a SeekBar's max and progress. The user listener is off while they are set, so these
 * programmatic changes do not reach it.
 */
package de.fenvemex.binding.widget;

import android.view.View;
import android.widget.SeekBar;

import de.fenvemex.binding.Binding;

public class SeekBinding extends Binding {

	private int progress;
	private SeekBar.OnSeekBarChangeListener listener;
	private int max = 100;

	public void setProgress(int progress) {
		this.progress = progress;
		refresh();
	}

	@Override
	protected void bindView(View view) {
		SeekBar sb=(SeekBar)view;
		// Max is set first, since SeekBar clamps progress to the current max.
		sb.setMax(max);
		sb.setOnSeekBarChangeListener(null);
		sb.setProgress(progress);
		sb.setOnSeekBarChangeListener(listener);

	}

	public void setListener(SeekBar.OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		this.max=max;

	}

}
