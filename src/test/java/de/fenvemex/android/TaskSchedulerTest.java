/*
 * Runs tasks on a TaskScheduler's own worker while the test thread schedules, pauses and resumes
 * it. Task names go into a synchronized list because both threads touch it. WallpaperTest.await
 * polls for up to 5 s before asserting.
 */
package de.fenvemex.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static de.fenvemex.daynightwallpaper.WallpaperTest.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	private final TaskScheduler scheduler = new TaskScheduler("test");

	private Runnable task(final String name) {
		return new Runnable() {
			// Two reschedules give three runs of the "again" task in all.
			int again = 2;

			@Override
			public void run() {
				ran.add(name);
				// a task may schedule itself again while it runs
				if (name.equals("again") && again-- > 0)
					scheduler.schedule(this);
			}
		};
	}

	@Test
	public void runsByTimeEarlierTimeReplacesLaterIsIgnoredAndPauseKeepsTasks() throws Exception {
		scheduler.resume();
		Runnable a = task("a"), c = task("c");
		long now = System.currentTimeMillis();
		// The later time for c is replaced by the earlier one (+50), while a's later +4000 is
		// ignored and it keeps +100. The expected order is therefore: again three times, then c, a
		// at +100, and b at +200.
		scheduler.schedule(now + 3000, c);
		scheduler.schedule(now + 100, a);
		scheduler.scheduleDelayed(task("b"), 200);
		scheduler.schedule(now + 4000, a);
		scheduler.schedule(now + 50, c);
		scheduler.schedule(task("again"));
		await(() -> ran.size() == 6);
		assertEquals(Arrays.asList("again", "again", "again", "c", "a", "b"), ran);
		scheduler.pause();
		scheduler.schedule(task("d"));
		// The paused scheduler keeps d queued rather than running or dropping it; resume then runs
		// it.
		Thread.sleep(50);
		assertEquals(6, ran.size());
		scheduler.resume();
		await(() -> ran.contains("d"));
		// a task that throws is dropped and the worker goes on
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException();
			}
		});
		// That e still runs shows the worker survived the exception.
		scheduler.scheduleDelayed(task("e"), 50);
		await(() -> ran.contains("e"));
	}
}
