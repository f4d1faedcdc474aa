/*
 * Checks the app's date helpers and JSON path reader: ISO date-time parsing with an offset, a Z or
 * a supplied zone; ISO and short-date formatting; durations and calendar-day counts; and typed
 * lookups by dotted path.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private static final TimeZone PERTH = TimeZone.getTimeZone("Australia/Perth");

	@Test
	public void parsesIsoDateTimesWithTheirOffsetOrTheGivenZone() {
		// 10:15:30 at +08:00 and 02:15:30Z in basic format are the same instant; with PERTH given,
		// the test expects the wall time to be read in that zone and the fraction of a second
		// dropped.
		Calendar withOffset = CalendarUtil.parseIsoDateTime("2026-03-01T10:15:30+08:00", null);
		assertEquals(Long.valueOf(1772331330000L), Long.valueOf(withOffset.getTimeInMillis()));
		Calendar utc = CalendarUtil.parseIsoDateTime("20260301T021530Z", null);
		assertEquals(withOffset.getTimeInMillis(), utc.getTimeInMillis());
		Calendar local = CalendarUtil.parseIsoDateTime("2026-03-01T10:15:30.250Z", PERTH);
		assertEquals(withOffset.getTimeInMillis(), local.getTimeInMillis());
		assertNull(CalendarUtil.parseIsoDateTime("01/03/2026 10:15", null));
		assertNull(CalendarUtil.parseIsoDateTime(null, null));
	}

	@Test
	public void formatsIsoDatesDurationsAndDayCounts() {
		Calendar date = CalendarUtil.parseIsoDateTime("2024-12-31T23:30:00", PERTH);
		assertEquals("2024-12-31T23:30:00+08:00", CalendarUtil.formatIso8601(date, PERTH));
		assertEquals("31/12/2024 23:30", DateFormatUtil.formatDate(DateFormatUtil.kShortDateTimeFormat, date));

		Calendar later = (Calendar) date.clone();
		// 90061000 ms is 86 400 000 + 3 600 000 + 60 000 + 1 000, a day, an hour, a minute and a
		// second; the second is not shown, and an end before the start gives null.
		later.add(Calendar.MILLISECOND, 90061000);
		assertEquals("1 days, 1 hours, 1 minutes", CalendarUtil.formatDuration(date, later));
		assertNull(CalendarUtil.formatDuration(later, date));

		Calendar nextYear = CalendarUtil.parseIsoDateTime("2025-01-02T01:00:00", PERTH);
		// These dates are 25.5 hours apart yet count as 2, so calendar dates are counted, positive
		// when the first argument is later; 367 is the 366 days of 2024 plus one.
		assertEquals(2, CalendarUtil.daysBetween(nextYear, date));
		assertEquals(-2, CalendarUtil.daysBetween(date, nextYear));
		Calendar leapStart = CalendarUtil.parseIsoDateTime("2024-01-01T00:00:00", PERTH);
		assertEquals(367, CalendarUtil.daysBetween(nextYear, leapStart));
	}

	@Test
	public void readsJsonValuesByPath() {
		Map<String, Object> json = JsonPathReader.parseJsonObject(
				"{\"flight\":{\"number\":\"QF 11\",\"gate\":null,\"delay\":15,\"legs\":[{\"to\":\"SYD\"}],"
						+ "\"departs\":\"2026-03-01T10:15:30+08:00\"}}");
		assertEquals("QF 11", JsonPathReader.getString(json, "flight.number"));
		assertEquals(15, JsonPathReader.getNumber(json, "flight.delay").intValue());
		// A JSON null reads as null, and a path that runs through a string gives null instead of
		// an error.
		assertNull(JsonPathReader.getString(json, "flight.gate"));
		assertNull(JsonPathReader.getValue(json, "flight.number.code"));
		List<Map<String, Object>> legs = JsonPathReader.getListOfMaps(json, "flight.legs");
		assertEquals("SYD", legs.get(0).get("to"));
		assertEquals(1772331330000L, JsonPathReader.getCalendar(json, "flight.departs", null).getTimeInMillis());
		assertNull(JsonPathReader.parseJsonObject("{not json"));
	}
}
