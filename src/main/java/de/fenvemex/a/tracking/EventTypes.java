/*
 * Turns a category, an action and a label into an ordered list of AnalyticsEvent fields and sends
 * it to the sink taken from UsageSession at construction. Plain events carry category, action (the
 * severity name), label and value. Timings use the action TIME and a timing field in place of
 * value. Caller-supplied fields follow, and any exception while building or sending is swallowed.
 */
package de.fenvemex.a.tracking;

public class EventTypes {

  public enum Category {
    MAIN,
    SETTINGS,
    SOCIAL,
    ABOUT,
    LICENCE,
    ADS,
    CONTENT,
    RENDERING
  }

  public enum Severity {
    CLICK,
    SWITCH,
    SHOW,
    VERIFY,
    DETECT,
    ERROR
  }

  private final AnalyticsSink sink;

  public EventTypes() {
    sink = UsageSession.getSink();
  }

  public void send(Category cat, Severity severity, String label, String value, AnalyticsEvent... additional) {
    try {
      AnalyticsEvent.Builder data = new AnalyticsEvent.Builder();
      data.add("category", cat.name());
      data.add("action", severity.name());
      data.add("label", label);
      // Concatenation turns a null value into the text null, so the value field is always present.
      data.add("value", "" + value);
      for (AnalyticsEvent e : additional) {
        data.add(e);
      }

      sink.send(data.build());
    } catch (Exception e) {
      // fail safe do no harm
    }

  }

  public void sendTiming(Category cat, String label, long time, AnalyticsEvent... additional) {
    try {
      AnalyticsEvent.Builder data = new AnalyticsEvent.Builder();
      data.add("category", cat.name());
      data.add("action", "TIME");
      data.add("label", label);
      data.add("timing", "" + time);

      for (AnalyticsEvent e : additional) {
        data.add(e);
      }

      sink.send(data.build());
    } catch (Exception e) {
      // fail safe do no harm
    }
  }

  public void send(Category cat, String label, AnalyticsEvent... data) {
    send(cat, Severity.CLICK, label, null, data);
  }

  public void setOptOut(boolean optOut) {
    sink.setOptOut(optOut);
  }

  public boolean isOptOut() {
    return sink.isOptOut();
  }
}
