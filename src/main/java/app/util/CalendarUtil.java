/*
 * Date and time helpers fixed to the Perth time zone and an English-Australian locale, which now,
 * newCalendar and the date formatters share. The comparison and duration helpers work on
 * millisecond instants from getTimeInMillis, so the zone of each Calendar does not change their
 * results. parseIsoDateTime reads basic or extended ISO 8601 text into a Calendar. formatIso8601
 * writes one back through DateFormatUtil, with a colon added to the offset.
 */
package app.util;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarUtil {

	private static final TimeZone perthTimeZone = TimeZone.getTimeZone("Australia/Perth");
	private static final Locale   auLocale      = new Locale("en", "AU");
	
	/**
	 * Groups 1 to 6 hold the year, month, day, hour, minute and second. Group 7 is a fractional
	 * second, which is dropped, and group 8 is the Z or a signed offset. Separators are optional,
	 * so both the basic and the extended form match.
	 */
	private static final Pattern isoDateTimePattern = Pattern.compile("^(\\d{4})-?(\\d{2})-?(\\d{2})T(\\d{2}):?(\\d{2}):?(\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}(:?\\d{2})?)?");
	
	
	public static String getTimeSince(Calendar cal) {
		Calendar now = now();
		return formatDuration(cal, now);
	}
	
	/**
	 * Returns null when cal is later than now. Otherwise it gives whole days, hours and minutes,
	 * skipping zero parts and dropping seconds. For 90061000 ms, that is 1 day, then 1 hour from
	 * the remaining 3661000, then 1 minute from 61000: "1 days, 1 hours, 1 minutes". Anything
	 * under a minute gives an empty string.
	 */
	public static String formatDuration(Calendar cal, Calendar now) {
		long elapsed = now.getTimeInMillis() - cal.getTimeInMillis();
		if (elapsed < 0) {
			return null;
		}
		List<String> output = new ArrayList<String>();
		long days = elapsed / (24 * 60 * 60 * 1000);
		if (days > 0) {
			output.add(days + " days");
		}
		long hours = (elapsed % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		if (hours > 0) {
			output.add(hours + " hours");
		}
		long minutes = ((elapsed % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
		if (minutes > 0) {
			output.add(minutes + " minutes");
		}
		return Joiner.on(", ").join(output);
	}
	
	/**
	 * A non-null defaultZone overrides any offset in the text. Otherwise the zone is "GMT" plus
	 * group 8, and TimeZone.getTimeZone falls back to GMT for IDs it cannot read, such as "Z" or
	 * no offset at all. Null or non-matching text gives null.
	 */
	public static Calendar parseIsoDateTime(String isoDateTime, TimeZone defaultZone) {
		if (isoDateTime == null) {
			return null;
		}
		Matcher matcher = isoDateTimePattern.matcher(isoDateTime);
		if (matcher.matches()) {
			TimeZone zone = (defaultZone != null) ? defaultZone : TimeZone.getTimeZone("GMT" + matcher.group(8));
			try {
				Calendar calendar = Calendar.getInstance(zone);
				calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1, Integer.parseInt(matcher.group(3)),
						Integer.parseInt(matcher.group(4)), Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
				// The six-field set keeps the current milliseconds from getInstance, so they are
				// cleared here.
				calendar.set(Calendar.MILLISECOND, 0);
				return calendar;
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns date1's day minus date2's day, using DAY_OF_YEAR in each calendar's own zone and
	 * ignoring the time of day. Across years, the clone d1 steps one year at a time toward d2's
	 * year and adds the length of each year it crosses. For example, day 1 against day 365 of the
	 * non-leap year before gives 365 - 365 + 1 = 1.
	 */
	public static int daysBetween(Calendar date1, Calendar date2) {
		Calendar d1 = (Calendar)date1.clone();
		Calendar d2 = (Calendar)date2.clone();
		if (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR)) {
			return d1.get(Calendar.DAY_OF_YEAR) - d2.get(Calendar.DAY_OF_YEAR);
		} else {
			int d1DayOfYear = d1.get(Calendar.DAY_OF_YEAR); 
			int dayDiffForYears = 0;
			if (d1.get(Calendar.YEAR) > d2.get(Calendar.YEAR)) {
				while (d1.get(Calendar.YEAR) > d2.get(Calendar.YEAR)) {
					d1.add(Calendar.YEAR, -1);
					int n = d1.getActualMaximum(Calendar.DAY_OF_YEAR);
					dayDiffForYears += n;
				}
			} else {
				while (d1.get(Calendar.YEAR) < d2.get(Calendar.YEAR)) {
					int n = d1.getActualMaximum(Calendar.DAY_OF_YEAR);
					d1.add(Calendar.YEAR, 1);
					dayDiffForYears -= n;
				}
			}
			return dayDiffForYears - d2.get(Calendar.DAY_OF_YEAR) + d1DayOfYear;
		}
  }
	
	public static Calendar newCalendar(TimeZone zone) {
		return Calendar.getInstance(zone, getLocale());
	}
	
	public static Calendar now() {
		return Calendar.getInstance(getTimeZone(), getLocale());
	}

	public static String nowAsIsoString() {
		return formatIso8601(now(), getTimeZone());
	}

	/**
	 * The current time as an ISO 8601 string in the Perth zone, as nowAsIsoString gives it.
	 */
	public static String getTimestamp() {
		return nowAsIsoString();
	}

	/**
	 * The Z pattern gives an offset like +0800. The first 22 characters end after the sign and the
	 * offset hours, so inserting a colon there yields +08:00, provided the year has four digits.
	 */
	public static String formatIso8601(Calendar calendar, TimeZone zone) {
		Date date = calendar.getTime();
		String iso8601date = DateFormatUtil.createSimpleDateFormatter("yyyy-MM-dd'T'HH:mm:ssZ", zone).format(date);
		return iso8601date.substring(0, 22) + ":" + iso8601date.substring(22);
	}

	/**
	 * Month is 1-based here, and the result is midnight in the Perth zone.
	 */
	public static Calendar createDate(int year, int month, int day) {
		Calendar c = now();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.HOUR, 0);
		// HOUR is resolved together with AM_PM, so force the morning half
		c.set(Calendar.AM_PM, Calendar.AM);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	
	public static Locale getLocale() {
		return auLocale;
	}
	
	public static TimeZone getTimeZone() {
		return perthTimeZone;
	}

	public static boolean isInFuture(Calendar c) {
		return isAfter(c, now());
	}

	public static boolean isAfter(Calendar beforeCalendar, Calendar afterCalendar) {
		return beforeCalendar.getTimeInMillis() > afterCalendar.getTimeInMillis();
	}

	public static boolean isInPast(Calendar c) {
		return isBefore(c, now());
	}

	public static boolean isBefore(Calendar beforeCalendar, Calendar afterCalendar) {
		return beforeCalendar.getTimeInMillis() < afterCalendar.getTimeInMillis();
	}

	public static boolean isWithinNextHours(Calendar futureCalendar, int hours) {
		return isWithinHoursAfter(futureCalendar, now(), hours);
	}

	/**
	 * True only when futureCalendar is strictly after pastCalendar, by less than the given hours.
	 * The product becomes long at the 1000L factor.
	 */
	public static boolean isWithinHoursAfter(Calendar futureCalendar, Calendar pastCalendar, int hours) {
		long differenceInMillis = futureCalendar.getTimeInMillis() - pastCalendar.getTimeInMillis();
		return 0L < differenceInMillis && differenceInMillis < hours * 60 * 60 * 1000L;
	}

	public static boolean isWithinDaysBefore(Calendar futureCalendar, Calendar pastCalendar, int days) {
		long differenceInMillis = pastCalendar.getTimeInMillis() - futureCalendar.getTimeInMillis();
		return 0L < differenceInMillis && differenceInMillis < days * 24 * 60 * 60 * 1000L;
	}

	public static boolean isWithinHoursBefore(Calendar futureCalendar, Calendar pastCalendar, int hours) {
		long differenceInMillis = pastCalendar.getTimeInMillis() - futureCalendar.getTimeInMillis();
		return 0L < differenceInMillis && differenceInMillis < hours * 60 * 60 * 1000L;
	}

	/**
	 * Offset is in hours, with the fraction read as minutes: 5.5 gives GMT+05:30 and -3.5 gives
	 * GMT-03:30. The sign comes from the float itself, so -0.5 keeps its minus as GMT-00:30.
	 */
	public static TimeZone timeZoneFromOffset(float timeZoneOffset) {
		return TimeZone.getTimeZone(String.format(getLocale(), "GMT%s%02d:%02d", timeZoneOffset < 0 ? "-" : "+",
			Math.abs((int) timeZoneOffset), Math.abs((int) (timeZoneOffset % 1 * 60))));
	}

}
