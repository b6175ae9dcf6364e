/*
 * Receiver of analytics records, each an AnalyticsEvent array, plus an opt-out flag.
 */
package de.fenvemex.a.tracking;

public interface AnalyticsSink {
  void setOptOut(boolean optOut);
  void send(AnalyticsEvent[] events);
  boolean isOptOut();
}
