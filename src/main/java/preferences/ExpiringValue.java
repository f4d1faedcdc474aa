/*
 * Pairs a string with the time it was created, kept as an ISO date-time string. The string is
 * returned only while CalendarUtil.daysBetween from that time to now stays below 1.
 */
package preferences;

import app.util.CalendarUtil;

import java.util.Calendar;

public class ExpiringValue {

  private final String value;
  private final String savedDate;

  public ExpiringValue(final String value) {
    this.value = value;
    savedDate = CalendarUtil.nowAsIsoString();
  }

  public final String getValueIfNotExpired() {

    final Calendar savedValueDate =
        CalendarUtil.parseIsoDateTime(savedDate, CalendarUtil.getTimeZone());

    final Calendar now = CalendarUtil.parseIsoDateTime(CalendarUtil.nowAsIsoString(),
        CalendarUtil.getTimeZone());

    final int diff = CalendarUtil.daysBetween(now, savedValueDate);

    final String result;
    // A difference of 0 or any negative value returns the value; 1 or more returns null.
    if (diff < 1) {
      result = value;
    } else {
      result = null;
    }
    return  result;
  }
}
