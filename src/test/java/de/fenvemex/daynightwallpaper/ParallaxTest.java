package de.fenvemex.daynightwallpaper;

import android.view.MotionEvent;

import de.fenvemex.android.TaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static de.fenvemex.daynightwallpaper.WallpaperTest.floatField;
import static de.fenvemex.daynightwallpaper.WallpaperTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParallaxTest {
	private float offset;
	private TouchParallaxController touch;

	/** A drag from one x to another in the given time, with two moves for the velocity. */
	private float swipe(float from, float to, long ms) {
		touch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 0, 0));
		touch.onTouchEvent(MotionEvent.obtain(0, ms / 2, MotionEvent.ACTION_MOVE, (from + to) / 2, 0, 0));
		touch.onTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_MOVE, to, 0, 0));
		touch.onTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, to, 0, 0));
		return floatField(touch, "targetOffset");
	}

	@Test
	public void touchPagesOverThreePagesUntilTheLauncherScrolls() {
		DayNightGLWallpaper service = Robolectric.setupService(DayNightGLWallpaper.class);
		// a paused scheduler: the touches only queue the animation's tick
		TaskScheduler scheduler = new TaskScheduler("paused");
		touch = new TouchParallaxController(scheduler, service.new GLWallpaperEngine(service, null), v -> offset = v);
		touch.onSurfaceChanged(null, 0, 1000, 2000);
		// over half the width, or a fling faster than 0.35 widths/s, turns one page; the last page stays
		assertEquals(0.5f, swipe(900, 300, 1000), 0);
		assertEquals(0.5f, swipe(100, 400, 2000), 0);
		assertEquals(1f, swipe(500, 300, 40), 0);
		assertEquals(1f, swipe(900, 300, 1000), 0);
		assertEquals(0.5f, swipe(300, 900, 1000), 0);
		// however many moves came, one tick chain steps the offset, 0.01 a tick
		Collection<?> queue = field(scheduler, "queue");
		assertEquals(0f, offset, 0);
		assertEquals(1, queue.size());
		((Runnable) field(touch, "animationTick")).run();
		assertEquals(0.01f, offset, 0);
		assertEquals(1, queue.size());
		// a repeated launcher offset counts once: four different ones leave paging on, the fifth takes over
		for (float x : new float[]{0.3f, 0.3f, 0.3f, 0.1f, 0.2f, 0.4f})
			touch.onOffsetsChanged(x, 0, 0.25f, 0, 0, 0);
		assertEquals(0.4f, offset, 0);
		assertEquals(1f, swipe(900, 300, 1000), 0);
		touch.onOffsetsChanged(0.6f, 0, 0.25f, 0, 0, 0);
		assertEquals(1f, swipe(300, 900, 1000), 0);
		assertEquals(0.6f, offset, 0);
	}

	@Test
	public void autoMoveSweepsBetweenTheEdgesAtItsSpeed() {
		List<float[]> tilts = new ArrayList<>();
		OscillatingTiltSource source = new OscillatingTiltSource(new FrameLoop(new TaskScheduler("paused"), null),
				(x, y) -> tilts.add(new float[]{x, y}));
		FrameLoop.FrameTask frame = field(source, "frameTask");
		source.setSpeed(90);
		for (int i = 0; i < 420; i++)
			assertTrue(frame.update());
		// ten times the base step: x 0.01 and y 0.005 a frame; x turns at +1 after 200 frames
		assertEquals(-0.99f, tilts.get(0)[0], 1e-6f);
		assertEquals(-0.995f, tilts.get(0)[1], 1e-6f);
		assertEquals(0f, tilts.get(299)[0], 0.02f);
		assertEquals(0.5f, tilts.get(299)[1], 0.01f);
		float maxX = -2, maxY = -2, minX = 2;
		for (float[] t : tilts.subList(300, 420)) {
			minX = Math.min(minX, t[0]);
			maxY = Math.max(maxY, t[1]);
		}
		for (float[] t : tilts.subList(0, 300))
			maxX = Math.max(maxX, t[0]);
		assertEquals(1f, maxX, 0);
		assertEquals(-1f, minX, 0);
		assertEquals(1f, maxY, 0);
		assertTrue(tilts.get(419)[0] > -1 && tilts.get(419)[1] < 1);
		// speed -10 stands still
		source.setSpeed(-10);
		frame.update();
		assertEquals(tilts.get(419)[0], tilts.get(420)[0], 0);
	}
}
