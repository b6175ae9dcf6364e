/*
 * Binds a fixed category to an EventTypes, so callers pass only a severity, a label, an optional
 * value and extra fields. The track overloads use CLICK, and trackEvent sends no value.
 */
package de.fenvemex.a.tracking;

public class EventTracker {

  private EventTypes.Category category;
  private final EventTypes eventTypes;

  public EventTracker(EventTypes.Category category) {
    this.category = category;
    // The sink is fetched from UsageSession here, so a sink set later does not reach this tracker.
    eventTypes = new EventTypes();
  }

  public void send(EventTypes.Severity severity, String label, String value, AnalyticsEvent... data) {
    eventTypes.send(category, severity, label, value, data);
  }

  public void trackEvent(EventTypes.Severity severity, String label, AnalyticsEvent... data) {
    eventTypes.send(category, severity, label, null, data);
  }

  public void trackTiming(String label, long time, AnalyticsEvent... data) {
    eventTypes.sendTiming(category, label, time, data);
  }

  public void track(String label, String value, AnalyticsEvent... data) {
    send(EventTypes.Severity.CLICK, label, value, data);
  }

  public void track(String label, AnalyticsEvent... data) {
    send(EventTypes.Severity.CLICK, label, null, data);
  }

  public void setOptOut(boolean optOut) {
    eventTypes.setOptOut(optOut);
  }

  public boolean isOptOut() {
    return eventTypes.isOptOut();
  }
}
