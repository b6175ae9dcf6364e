/*
 * Immutable key/value pair used as one field of an analytics record, with equality on both fields,
 * where null equals only null. The nested Builder collects pairs in insertion order, duplicates
 * included, into an array.
 */
package de.fenvemex.a.tracking;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsEvent {
  public final String key;
  public final String value;

  public AnalyticsEvent(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AnalyticsEvent that = (AnalyticsEvent) o;

    if (key != null ? !key.equals(that.key) : that.key != null) {
      return false;
    }
    return value != null ? value.equals(that.value) : that.value == null;

  }

  @Override
  public int hashCode() {
    int result = key != null ? key.hashCode() : 0;
    // Multiplies by 31 and adds; a null field contributes 0, so two null fields give 0.
    result = 31 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  public static class Builder {
    List<AnalyticsEvent> events = new ArrayList<>();

    public Builder add(AnalyticsEvent event) {
      events.add(event);
      return this;
    }

    public Builder add(String key, String value) {
      return add(new AnalyticsEvent(key, value));
    }

    public AnalyticsEvent[] build() {
      // Each call returns a new array, so the builder can be reused.
      return events.toArray(new AnalyticsEvent[0]);
    }
  }
}
