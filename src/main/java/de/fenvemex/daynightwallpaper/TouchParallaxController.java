/*
 * Turns launcher scroll offsets and horizontal swipes into a horizontal offset in 0..1 and pushes
 * it to an OffsetListener. The controller registers itself as the engine's listener. Launcher
 * offsets are forwarded straight away, while touch drags move a target offset that a 20 ms tick
 * chain on the scheduler approaches in steps of 0.01, calling the listener at each step. Lifting
 * the finger snaps the target to one of three pages at 0, 0.5 and 1. Once more than four distinct
 * launcher offsets have arrived, touch handling and the tick chain stop and the launcher drives
 * the offset.
 */
package de.fenvemex.daynightwallpaper;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.TaskScheduler;

public class TouchParallaxController implements GLWallpaperService.GLWallpaperListener {
	private static final Logger log = LoggerFactory.getLogger(TouchParallaxController.class);
	/**
	 * Counts distinct xOffset values from the launcher; when it passes 4, touchDisabled is set and
	 * stays set.
	 */
	int moveCount = 0;
	float lastValue = 0;
	private float downX = 0.0f;
	private float lastX = 0;
	/**
	 * Page 0..2 chosen by swipes; the target is half the page index, so the pages map to offsets
	 * 0, 0.5 and 1.
	 */
	private float pageIndex = 0;
	/**
	 * Field initializers run in order, so this reads pageIndex as 0 and the first target is 0.
	 */
	private float targetOffset = 0.5f * pageIndex;
	private OffsetListener listener;
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	private int surfaceWidth;
	private final Runnable animationTick = new Runnable() {
		@Override
		public void run() {
			stepTowardsTarget();
		}
	};
	TaskScheduler handler;
	/**
	 * Starts equal to the target, so the first tick has nothing to do; the constructor reports
	 * this value to the listener once.
	 */
	private float currentOffset = targetOffset;
	private float offsetStep = 0.01f;
	private boolean touchDisabled;
	private boolean inactive;

	public interface OffsetListener {
		void onOffsetChanged(float offset);
	}

	public TouchParallaxController(TaskScheduler handler, GLWallpaperService.GLWallpaperEngine engine, OffsetListener listener) {
		this.handler = handler;
		this.listener = listener;
		touchDisabled = false;
		inactive = false;
		engine.setListener(this);
		// Width at construction time, later replaced in onSurfaceChanged; it is the divisor that
		// turns pixel distances and speeds into fractions of the width.
		surfaceWidth = engine.getSurfaceHolder().getSurfaceFrame().width();
		this.listener.onOffsetChanged(currentOffset);
	}

	// moves the current offset one step towards the target and reschedules itself until reached
	private void stepTowardsTarget() {
		if (touchDisabled)
			return;
		boolean update = false;
		if (currentOffset != targetOffset) {
			float difference = currentOffset - targetOffset;
			// Capping by the remaining distance prevents overshoot: current 0.503 and target 0.5
			// give a step of 0.003, which lands exactly on the target.
			float step = Math.min(offsetStep, Math.abs(difference));
			// A gap of 0.0005 or less ends the chain without moving, so tiny leftovers stop the
			// animation.
			if (Math.abs(currentOffset - targetOffset) > 0.0005f) {
				currentOffset -= Math.signum(difference) * step;
				update = true;
			}
			if (update) {
				listener.onOffsetChanged(currentOffset);
				// Rescheduled only after a move; when nothing moves, the chain ends until a touch
				// event starts it again.
				handler.scheduleDelayed(animationTick, 20);
			}
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
								  int yPixelOffset) {
		// Only a changed xOffset counts, so repeated identical callbacks do not disable touch.
		if (!touchDisabled && lastValue != xOffset) {
			moveCount++;
			lastValue = xOffset;
			if (moveCount > 4) {
				// disable manually switching
				touchDisabled = true;
			}
		}
		// Launcher offsets overwrite currentOffset directly and bypass both the target and the
		// animation.
		if (!inactive) {
			currentOffset = xOffset;
			listener.onOffsetChanged(currentOffset);
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (inactive || touchDisabled)
			return;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				lastX = downX;
				velocityTracker.clear();
				break;
			case MotionEvent.ACTION_MOVE:
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float dx = event.getX() - lastX;
				// Dragging right (positive dx) lowers the target, and a drag across the full width
				// moves it by 0.5, one page. For example, width 1000 and dx 200 lower it by 0.1,
				// and the result is clamped to 0..1.
				targetOffset = Math.min(1f, Math.max(0f, targetOffset - (dx / surfaceWidth) * 0.5f));
				lastX = event.getX();
				// starts the tick chain unless one is pending; a pending tick is never later than this
				handler.scheduleDelayed(animationTick, 20);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Positive deltaX means the finger moved left, which advances pageIndex by one.
				float deltaX = downX - event.getRawX();
				// Uses the pixels-per-second velocity computed at the last MOVE event, converted
				// to widths per second.
				float velocity = Math.abs(velocityTracker.getXVelocity() / surfaceWidth);
				log.info("Velocity:" + velocity);
				// A fling faster than 0.35 widths/s, or a drag over half the width, changes one
				// page. The page index is clamped to 0..2, and the drag target is replaced by the
				// snapped value.
				if (velocity > 0.35f || Math.abs(deltaX) / surfaceWidth > 0.5f) {
					pageIndex += Math.signum(deltaX);
					pageIndex = Math.max(pageIndex, 0);
					pageIndex = Math.min(pageIndex, 2);
				}
				targetOffset = 0.5f * pageIndex;
				handler.scheduleDelayed(animationTick, 20);
				break;
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
	}

}
