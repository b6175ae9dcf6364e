/*
 * Creates Loggers that share one static backend, an AndroidLogBackend made on first use if none
 * was set. Each logger is kept through a weak reference, so setBackend can switch every
 * still-reachable logger to the new backend.
 */
package de.fenvemex.a.logging;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class LoggerFactory {

  private static Logger.Backend backend;

  private static LinkedList<WeakReference<Logger>> loggers = new LinkedList<WeakReference<Logger>>();

  private LoggerFactory() {

  }

  public static Logger getLogger(Class<?> clazz) {
    if (backend == null) {
      backend = new AndroidLogBackend();

      backend.log(LoggerFactory.class, Logger.Level.INFO, null, "No logger set use LogModuleAndroid!");
    }

    Logger l = new Logger(backend, clazz);

    // The list only grows; cleared references stay in it and updateBackend skips them.
    loggers.add(new WeakReference<>(l));

    return l;
  }

  public static void setBackend(Logger.Backend backend) {
    LoggerFactory.backend = backend;

    backend.log(LoggerFactory.class, Logger.Level.INFO, null, "Set new log module!");

    updateBackend(backend);
  }

  private static void updateBackend(Logger.Backend backend) {
    for (WeakReference<Logger> ref : loggers) {
      Logger l = ref.get();
      if (l != null) {
        l.setBackend(backend);
      }
    }
  }
}
