/*
 * Runs Runnables at given wall-clock times on a worker thread that is started on demand and named
 * by the constructor. A priority queue orders tasks by due time, and a map from runnable to task
 * keeps each runnable queued at most once. The queue's monitor guards both and is notified on each
 * insert so a waiting worker rechecks the head. Tasks run only while shouldRun is set by start or
 * resume.
 */
package de.fenvemex.android;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

import java.util.HashMap;
import java.util.PriorityQueue;

public class TaskScheduler {
  private static final Logger logger = LoggerFactory.getLogger(TaskScheduler.class);
  private final PriorityQueue<Task> queue;
  private final HashMap<Runnable, Task> tasks;
  private boolean shouldRun = false;
  private boolean isRunning = false;
  private String name;

  public TaskScheduler(String threadName) {
    logger.debug("Create Instance");
    queue = new PriorityQueue<>();
    tasks = new HashMap<>();
    name = threadName;
  }

  class Task implements Comparable {
    public long time;
    public Runnable runnable;

    public Task(long time, Runnable runnable) {
      this.time = time;
      this.runnable = runnable;
    }

    public int compareByTime(Task other) {
      return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }

    @Override
    public int compareTo(Object o) {
      return compareByTime((Task) o);
    }
  }

  private void startWorker() {
    logger.debug("Start worker thread");
    isRunning = true;
    Thread t = new Thread(name) {

      @Override
      public void run() {
        int queueSize;
        synchronized (queue) {
          queueSize = queue.size();
        }
        logger.debug("run worker thread shouldRun:" + shouldRun + " queue:" + queueSize);

        while (shouldRun && queueSize > 0) {
          try {
            synchronized (queue) {
              Task head = queue.peek();
              // A head that is not yet due makes the worker wait; a notify from schedule wakes it
              // early and continue rechecks the head, so with the head due in 5000 ms, a task
              // added for now runs at once.
              long wait = head.time - System.currentTimeMillis();
              if (wait > 0) {
                queue.wait(wait);
                continue;
              }
            }

            final Task task;
            synchronized (queue) {
              task = queue.poll();
              // Dropping the map entry before run lets the runnable schedule itself again from
              // inside run.
              tasks.remove(task.runnable);
            }
            task.runnable.run();
          } catch (InterruptedException e) {

          } catch (RuntimeException e) {
            // A failing task is dropped; the worker goes on with the rest of the queue.
            logger.error("Task failed!", e);
          }
          synchronized (queue) {
            queueSize = queue.size();
            isRunning = shouldRun && queueSize > 0;
          }
        }
        synchronized (queue) {
          // A worker that schedule or start began meanwhile keeps the flag.
          if (!shouldRun || queue.isEmpty()) {
            isRunning = false;
          }
        }
        logger.debug("Stop worker thread");
      }
    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }

  public void start() {
    shouldRun = true;
    int queueSize;
    synchronized (queue) {
      queueSize = queue.size();
      logger.debug("start scheduler queue:" + queueSize + " isRunning:" + isRunning);
    }
    if (queueSize > 0 && !isRunning) {
      startWorker();
    }
  }

  public void schedule(long time, Runnable runnable) {
    synchronized (queue) {
      Task previous = tasks.get(runnable);

      if (previous == null) {
        Task t = new Task(time, runnable);
        queue.add(t);

        tasks.put(t.runnable, t);
        queue.notify();

        // Before start sets shouldRun, the worker started here exits at once and the task stays
        // queued.
        if (!isRunning) {
          startWorker();
        }
      } else {
        // only an earlier time replaces an already scheduled task
        if (time >= previous.time) {
          return;
        }
        logger.debug("Existing task is later than new task!");
        // The old entry leaves both structures before the new one enters, so a runnable due at
        // 5000 and rescheduled for 3000 stays queued once, at 3000.
        queue.remove(previous);
        tasks.remove(previous.runnable);

        Task t = new Task(time, runnable);
        queue.add(t);
        tasks.put(t.runnable, t);
        queue.notify();

        if (!isRunning) {
          startWorker();
        }
      }
    }
  }

  public void schedule(Runnable runnable) {
    long time = System.currentTimeMillis();
    schedule(time, runnable);
  }

  public void scheduleDelayed(Runnable runnable, long delayMs) {
    long time = System.currentTimeMillis() + delayMs;
    schedule(time, runnable);
  }


  public void pause() {
    logger.debug("pause scheduler");
    // Only clears the flag; a worker in wait exits after it wakes and runs no further tasks.
    shouldRun = false;
  }

  public void resume() {
    shouldRun = true;
    if (!isRunning) {
      start();
    }
  }
}
