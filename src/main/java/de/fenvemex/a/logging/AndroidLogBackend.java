/*
 * Backend that writes Logger calls to Android's Log and drops levels below a minimum, which
 * defaults to INFO. A message is formatted with String.format when arguments are given. It can be
 * prefixed with the thread name and with the caller's method and line. The throwable's stack trace
 * follows it, and the level picks the Log method.
 */
package de.fenvemex.a.logging;

import android.util.Log;

public class AndroidLogBackend implements Logger.Backend {
  private final boolean includeCaller;
  private final boolean includeThread;
  private Logger.Level minLevel = Logger.Level.INFO;

  public AndroidLogBackend() {
    this(false, true);
  }

  public AndroidLogBackend(boolean includeCaller) {
    this(includeCaller, true);
  }

  public AndroidLogBackend(boolean includeCaller, boolean includeThread) {
    this.includeCaller = includeCaller;
    this.includeThread = includeThread;
  }

  // first stack frame after the Logger frames
  private StackTraceElement callerElement() {
    Thread t = Thread.currentThread();

    boolean found = false;
    // Frames run from innermost outward, so the Logger frames of log and debug are skipped and the
    // next frame, the code that called debug, is returned; null when no Logger frame is on the
    // stack.
    for (StackTraceElement e : t.getStackTrace()) {
      if (e.getClassName().equals(Logger.class.getName())) {
        found = true;
      } else {
        if (found) {
          return e;
        }
      }
    }
    return null;
  }

  public void setLevel(Logger.Level level) {
    minLevel = level;
  }

  @Override
  public void log(Class<?> clazz, Logger.Level l, Throwable e, String msgFormat, Object... args) {
    // Uses enum declaration order, so with the default INFO both VERBOSE and DEBUG are dropped.
    if (l.ordinal() >= minLevel.ordinal()) {

      String name = clazz.getName();
      if (name.length() > 23) { // long class names fall back to the simple name
        name = clazz.getSimpleName();
      }

      String logMsg = msgFormat;
      // Without arguments the format string is used as is, so a % in it needs no escaping.
      if (args != null && args.length > 0) {
        logMsg = String.format(logMsg, args);
      }

      StringBuilder msg = new StringBuilder();
      if (includeThread) {
        msg.append("[").append(Thread.currentThread().getName()).append("]");
      }
      if (includeCaller) {
        StackTraceElement t = callerElement();
        if (t != null) {
          msg.append("[").append(t.getMethodName()).append(":").append(t.getLineNumber()).append("] ");
        }
      }
      msg.append(logMsg);

      if (e != null) {
        msg.append(" ").append(Logger.stackTraceToString(e));
      }

      switch (l) {
        case DEBUG:
          Log.d(name, msg.toString());
          break;
        case INFO:
          Log.i(name, msg.toString());
          break;
        case WARN:
          Log.w(name, msg.toString());
          break;
        case ERROR:
          Log.e(name, msg.toString());
          break;
        case ASSERT:
          Log.println(Log.ASSERT, name, msg.toString());
          break;
        default:
          Log.v(name, msg.toString());
          break;
      }
    }
  }
}
