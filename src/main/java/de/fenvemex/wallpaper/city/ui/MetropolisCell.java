/*
 * Promo card that cross-fades between two stacked images picked at random from the given resource
 * ids. One fab reports a market click and the other a video click. Tapping the card or calling
 * toggleBackground flips the visible image, loading a fresh random id into the one being revealed.
 */
package de.fenvemex.wallpaper.city.ui;

import android.view.View;

import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.widget.AlphaBinding;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.ImageBinding;
import de.fenvemex.wallpaper_hongkong.R;

import java.util.Random;

public class MetropolisCell extends LayoutItem {
	public interface OnActionListener {
		void onVideoClick();
		void onMarketClick();
	}

	private final OnActionListener listener;
	private final ImageBinding background1;
	private final ImageBinding background2;
	private final AlphaBinding frontAnim;
	private final AlphaBinding backAnim;
	/**
	 * True while background_image1 is the opaque image.
	 */
	private boolean showingFirst = true;

	private final Random random;
	private final int[] backgrounds;

	/**
	 * backgrounds must not be empty, because pickBackground passes its length to nextInt, and
	 * nextInt(0) throws.
	 */
	public MetropolisCell(OnActionListener listener, int[] backgrounds) {
		super(R.layout.cell_metropolis_app);
		this.listener = listener;
		this.backgrounds = backgrounds;
		this.random = new Random();
		addBinding(new ClickBinding(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleBackground();
			}
		}));
		addKeyedBinding(new ClickBinding(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MetropolisCell.this.listener.onMarketClick();
			}
		}), R.id.fab);
		addKeyedBinding(new ClickBinding(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MetropolisCell.this.listener.onVideoClick();
			}
		}), R.id.fab2);

		background1 = addKeyedBinding(new ImageBinding(pickBackground()), R.id.background_image1);
		background2 = addKeyedBinding(new ImageBinding(pickBackground()), R.id.background_image2);
		frontAnim = addKeyedBinding(new AlphaBinding(), R.id.background_image1);
		backAnim = addKeyedBinding(new AlphaBinding(0f), R.id.background_image2);
		frontAnim.setAnimated(true);
		backAnim.setAnimated(true);
	}

	/**
	 * The pick is uniform with repeats allowed. With seven ids each has a 1 in 7 chance, so both
	 * images can show the same one.
	 */
	private int pickBackground() {
		return backgrounds[random.nextInt(backgrounds.length)];
	}

	/**
	 * Only the image about to become opaque gets a new id, so the outgoing image keeps its picture
	 * while it fades out.
	 */
	public void toggleBackground() {
		showingFirst = !showingFirst;
		if (showingFirst) {
			background1.setResId(pickBackground());
			frontAnim.setAlpha(1f);
			backAnim.setAlpha(0f);
		} else {
			background2.setResId(pickBackground());
			frontAnim.setAlpha(0f);
			backAnim.setAlpha(1f);
		}
	}
}
