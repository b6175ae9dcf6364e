/*
 * Previews the wallpaper as a horizontally draggable window. updateBitmap asks WallpaperBitmaps
 * for a scaled bitmap of the source's current wallpaper. onDraw copies the canvas-sized slice
 * starting at xPosition. onTouchEvent shifts xPosition by finger movement and clamps it to the
 * bitmap. Size changes and setSource both trigger a rescale.
 */
package de.fenvemex.wallpaper_daynight.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WallpaperView extends View
{
	private static final String		TAG			= WallpaperView.class.getName();
	private Paint					paint;
	private WallpaperSource			source;
	private Bitmap					scaledBitmap;
	private int						viewWidth;
	private int						viewHeight;
	private int						bitmapWidth	= 0;
	/** keeps track of current offset of this view in relation to the complete wallpaper */
	private int						xPosition	= 0;

	private Rect					srcRect		= new Rect();
	private Rect					dstRect		= new Rect();

	/** for offset tracking when being moved around */
	private int						lastTouchX;

	public WallpaperView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.paint = new Paint();
		paint.setDither(false);
		paint.setFilterBitmap(false);
		paint.setAntiAlias(false);
	}

	private void updateBitmap(final int height)
	{
		// Height is 0 before the first layout. Scaling then waits for onSizeChanged.
		if (height == 0)
		{
			return;
		}
		final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final WallpaperDetails details = source.getCurrent().getDetails();
		bitmapWidth = details.width;

		scaledBitmap = WallpaperBitmaps.scale(getContext(), details, scaledBitmap, bitmapWidth, landscape, height, false);

	}

	public final void setSource(final WallpaperSource wg)
	{
		source = wg;
		// customWidth, when positive, is passed in place of the view height.
		updateBitmap(DayNightWallpaper.customWidth > 0 ? DayNightWallpaper.customWidth : viewHeight);
		invalidate();
	}

	public int getXPosition() {
		return this.xPosition;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		if (scaledBitmap != null)
		{
			srcRect.left = this.xPosition;
			srcRect.top = 0;
			// The source window is as large as the canvas, so when the clip bounds equal the
			// canvas the slice is drawn unstretched.
			srcRect.right = this.xPosition + canvas.getWidth();
			srcRect.bottom = canvas.getHeight();
			canvas.getClipBounds(dstRect);
			canvas.drawBitmap(scaledBitmap, srcRect, dstRect, paint);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		this.viewHeight = h;
		this.viewWidth = w;
		// Before setSource there is nothing to scale; only the size is stored for later.
		if (source != null)
		{
			this.updateBitmap(DayNightWallpaper.customWidth > 0 ? DayNightWallpaper.customWidth : h);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev)
	{
		boolean handled = true;
		// Returning true on ACTION_DOWN is needed for the view to receive the following
		// ACTION_MOVE events.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			lastTouchX = (int) ev.getX();
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			final int diff = ((int) ev.getX()) - lastTouchX;
			lastTouchX = (int) ev.getX();
			// Subtracting makes the image follow the finger. Dragging right by 30 px moves the
			// window 30 px left.
			this.xPosition -= diff;
			if (scaledBitmap != null && this.xPosition + viewWidth > scaledBitmap.getWidth())
			{
				// For a 1500 px bitmap in a 720 px view, xPosition is capped at 780.
				this.xPosition = scaledBitmap.getWidth() - viewWidth;
			}
			else if (this.xPosition < 0)
			{
				this.xPosition = 0;
			}
			invalidate();

		}
		else
		{
			handled = false;
		}
		return handled;
	}

}
