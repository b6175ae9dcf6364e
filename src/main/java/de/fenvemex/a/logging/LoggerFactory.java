package de.fenvemex.a.logging;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class LoggerFactory {

  private static Logger.Backend logger;

  /**
   * Weak references let loggers nobody uses any more be collected, while setBackend can still
   * reach the live ones.
   */
  private static LinkedList<WeakReference<Logger>> loggers = new LinkedList<WeakReference<Logger>>();

  private LoggerFactory() {

  }

  public static Logger getLogger(Class<?> clazz) {
    // A default Android backend is created on first use when setBackend has not been called yet.
    if (logger == null) {
      logger = new AndroidLogBackend();

      logger.log(LoggerFactory.class, Logger.Level.INFO, null, "No logger set use LogModuleAndroid!");
    }

    Logger l = new Logger(logger, clazz);

    loggers.add(new WeakReference<>(l));

    return l;
  }

  public static void setBackend(Logger.Backend module) {
    logger = module;

    logger.log(LoggerFactory.class, Logger.Level.INFO, null, "Set new log module!");

    // Loggers handed out earlier keep their old backend unless they are updated here.
    updateBackend(module);
  }

  private static void updateBackend(Logger.Backend module) {
    for (WeakReference<Logger> ref : loggers) {
      // Cleared references are skipped.
      Logger l = ref.get();
      if (l != null) {
        l.setBackend(module);
      }
    }
  }
}
