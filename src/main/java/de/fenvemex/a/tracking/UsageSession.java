/*
 * Holds the process-wide analytics sink. getSink returns the one given to setSink, or else
 * installs a default sink that writes each event's fields to the debug log. Once that default is
 * in place setSink throws, so a real sink must be set before anything, such as an EventTypes
 * constructor, calls getSink.
 */
package de.fenvemex.a.tracking;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

public class UsageSession {
  private static final Logger logger = LoggerFactory.getLogger(UsageSession.class);
  private static AnalyticsSink sink;
  private static long lastUse;

  private static AnalyticsSink defaultSink = new AnalyticsSink() {
    private boolean optOut = false;

    @Override
    public void setOptOut(boolean optOut) {
      logger.debug("optOut:" + optOut);
      this.optOut = optOut;
    }

    @Override
    public void send(AnalyticsEvent[] events) {
      logger.debug("sendEvent :");
      for (AnalyticsEvent d : events) {
        logger.debug("   " + d.key + " : " + d.value);
      }
    }


    @Override
    public boolean isOptOut() {
      return optOut;
    }
  };

  public static AnalyticsSink getSink() {
    if (sink == null) {
      sink = defaultSink;
    }
    return sink;
  }

  public static void touch() {
    lastUse = System.currentTimeMillis();
  }

  public static void setSink(AnalyticsSink analyticsSink) {
    if (sink != null) {
      throw new RuntimeException("Tracker already set!");
    } else {
      sink = analyticsSink;
    }
  }
}
