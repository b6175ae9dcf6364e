/*
 * List cell for one point of view that stacks its low-res day and night images in one card and
 * cross-fades between them on each card tap. A separate fab reports the cell to the listener. The
 * owner decides selection through setSelected, which hides the fab and flattens the card shadow.
 */
package de.fenvemex.wallpaper.city.ui;

import android.content.Context;
import android.view.View;

import de.fenvemex.binding.LayoutItem;
import de.fenvemex.binding.widget.AlphaBinding;
import de.fenvemex.binding.widget.ClickBinding;
import de.fenvemex.binding.widget.ImageBinding;
import de.fenvemex.binding.widget.TextBinding;
import de.fenvemex.binding.widget.VisibilityBinding;
import de.fenvemex.daynightwallpaper.ui.appearance.CardElevationCell;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper_hongkong.R;

public class CityPovCell extends LayoutItem {
	private Tile pov;
	/**
	 * True while background_image1, the day image, is the opaque one.
	 */
	private boolean frontVisible = true;
	private final AlphaBinding frontImage;
	private final AlphaBinding backImage;
	private final VisibilityBinding fabView;
	private boolean selected;
	private float cardElevation;
	private final CardElevationCell shadow;

	public static interface OnCellClickListener {
		void onCellClick(CityPovCell cell);
	}
	private final OnCellClickListener listener;

	public CityPovCell(Context context, Tile pov, boolean selected, OnCellClickListener listener) {
		super(R.layout.cell_day_night_images);
		this.pov = pov;
		this.listener = listener;
		this.selected = selected;
		this.cardElevation = context.getResources().getDimensionPixelSize(R.dimen.card_elevation);
		addBinding(new ClickBinding(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFront();
			}
		}));
		// Bound by key to the fab, separately from the card-wide click, and hands this cell to the
		// listener.
		addKeyedBinding(new ClickBinding(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CityPovCell.this.listener.onCellClick(CityPovCell.this);
			}
		}), R.id.fab);

		fabView = addKeyedBinding(new VisibilityBinding(View.VISIBLE), R.id.fab);
		// The day image goes into background_image1 and the night image into background_image2.
		// The alpha bindings below act on those same two views, and the back image starts at alpha
		// 0.
		addKeyedBinding(new ImageBinding(pov.day.lowRes.getResId()), R.id.background_image1);
		addKeyedBinding(new ImageBinding(pov.night.lowRes.getResId()), R.id.background_image2);
		frontImage = addKeyedBinding(new AlphaBinding(), R.id.background_image1);
		backImage = addKeyedBinding(new AlphaBinding(0f), R.id.background_image2);
		frontImage.setAnimated(true);
		backImage.setAnimated(true);
		addKeyedBinding(new TextBinding(pov.locationDescription), R.id.pov_name);

		shadow = addBinding(new CardElevationCell());

		// Makes fab visibility and elevation match the constructor's selected argument.
		setSelected(selected);
	}

	/**
	 * From day visible, one tap sets night to alpha 1 and day to 0, and a second tap restores day.
	 */
	private void toggleFront() {
		frontVisible = !frontVisible;
		if (frontVisible) {
			frontImage.setAlpha(1f);
			backImage.setAlpha(0f);
		} else {
			frontImage.setAlpha(0f);
			backImage.setAlpha(1f);
		}
	}

	public Tile getPov() {
		return pov;
	}

	/**
	 * Selected cells get the fab GONE and elevation 0. Unselected cells show the fab and use the
	 * card_elevation dimension in pixels.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		fabView.setVisibility(selected ? View.GONE : View.VISIBLE);
		shadow.setElevation(selected ? 0f : cardElevation);
	}

	public boolean isSelected() {
		return selected;
	}
}
