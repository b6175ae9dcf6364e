package de.fenvemex.daynightwallpaper;

import de.fenvemex.android.TaskScheduler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Simple {@link Runnable} wrapper, which runs its tasks on a regular time base and
 * calls the frame callback when one of them requests a redraw.
 */
public class FrameLoop {

	/**
	 * Task, that is run by this loop on every frame. Returns true to request a redraw.
	 */
	public interface FrameTask {
		boolean update();
	}

	private long frameIntervalMs = 40;
	private Runnable onFrame;
	private TaskScheduler scheduler;
	/**
	 * A set, so adding the same task twice has no effect and update order is not defined.
	 */
	private final Set<FrameTask> tasks = new HashSet<>();

	public FrameLoop(TaskScheduler scheduler, Runnable onFrame) {
		this.onFrame = onFrame;
		this.scheduler = scheduler;
		// Ticking begins at construction and never stops, because each tick schedules the next
		// one.
		this.scheduler.schedule(tickRunnable);
	}

	public void addTask(FrameTask task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public void removeTask(FrameTask task) {
		synchronized (tasks) {
			tasks.remove(task);
		}
	}

	Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			boolean requestRedraw = false;

			// Tasks must not call addTask or removeTask from update(). The lock is reentrant, so
			// the HashSet iterator would throw ConcurrentModificationException.
			synchronized (tasks) {
				Iterator<FrameTask> it = tasks.iterator();
				while (it.hasNext()) {
					FrameTask t = it.next();
					boolean redraw = t.update();
					// update() is evaluated first, so every task still runs after an earlier one
					// has requested a redraw.
					requestRedraw = requestRedraw || redraw;
				}
			}

			if (requestRedraw) {
				onFrame.run();
			}

			// The delay starts after the tick's work, so the actual period is 40 ms plus the
			// tick's own running time.
			scheduler.scheduleDelayed(tickRunnable, frameIntervalMs);
		}
	};

}

// EOF
