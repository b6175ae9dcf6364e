/*
 * Holds a worker executor, an I/O executor and a handler bound to the main looper, plus a paused
 * flag that pause and resume toggle. The no-argument constructor supplies a single-thread executor
 * for each role.
 */
package de.fenvemex.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private ExecutorService ioExecutor;

	private ExecutorService workerExecutor;

	private Handler mainHandler;

	private volatile boolean paused = false;

	public TaskExecutor() {
		this(Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor());
	}

	public TaskExecutor(ExecutorService workerExecutor, ExecutorService ioExecutor) {
		super();
		this.ioExecutor = ioExecutor;
		this.workerExecutor = workerExecutor;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

}
