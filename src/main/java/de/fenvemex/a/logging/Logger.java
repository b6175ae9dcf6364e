/*
 * Per-class logger that passes each call, with its class and level, to a Backend, and creates an
 * AndroidLogBackend on first use when none was given. Overloads taking a Throwable send no format
 * arguments. stackTraceToString renders a trace for backends.
 */
package de.fenvemex.a.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {

  public static String stackTraceToString(Throwable e) {
    if (e != null) {
      // skip unknown host exceptions
      Throwable c = e;
      // Checks the whole cause chain, so an UnknownHostException wrapped in another exception also
      // gives an empty string.
      while (c != null) {
        if (c instanceof UnknownHostException) {
          return "";
        }
        c = c.getCause();
      }

      StringWriter sw = new StringWriter();
      PrintWriter p = new PrintWriter(sw);
      e.printStackTrace(p);
      p.flush();
      return sw.toString();
    }
    return "";
  }

  public enum Level {
    /**
     * Order is severity order; backends compare ordinals.
     */
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
  }

  public interface Backend {
    void log(Class<?> clazz, Level l, Throwable e, String msgFormat, Object... args);
  }

  private Backend backend;
  private Class<?> clazz;

  protected Logger(Backend backend, Class<?> clazz) {
    this.backend = backend;
    this.clazz = clazz;
  }

  public int log(Level l, Throwable e, String msgFormat, Object... args) {
    if (backend == null) {
      backend = new AndroidLogBackend();
    }
    backend.log(clazz, l, e, msgFormat, args);
    // Always returns 0.
    return 0;
  }

  public int debug(String msgFormat, Throwable e) {
    return log(Logger.Level.DEBUG, e, msgFormat);
  }

  public int debug(String msgFormat, Object... args) {
    return log(Logger.Level.DEBUG, null, msgFormat, args);
  }

  /**
   * LoggerFactory calls this to move loggers it already handed out to a new backend.
   */
  protected void setBackend(Backend backend) {
    this.backend = backend;
  }

  public int info(String msgFormat, Object... args) {
    return log(Logger.Level.INFO, null, msgFormat, args);
  }

  public int log(String msgFormat, Object... args) {
    // Logs at VERBOSE, which the default AndroidLogBackend minimum of INFO drops.
    return log(Logger.Level.VERBOSE, null, msgFormat, args);
  }

  public int warn(String msgFormat, Throwable e) {
    return log(Logger.Level.WARN, e, msgFormat);
  }

  public int warn(String msgFormat, Object... args) {
    return log(Logger.Level.WARN, null, msgFormat, args);
  }

  public int error(String msgFormat, Throwable e) {
    return log(Level.ERROR, e, msgFormat);
  }

  public int error(String msgFormat, Object... args) {
    return log(Logger.Level.ERROR, null, msgFormat, args);
  }

}
