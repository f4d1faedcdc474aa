/*
 * Holds SimpleDateFormat patterns and builds formatters with CalendarUtil's locale; formatDate
 * renders a Calendar in that calendar's own zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtil {

	/**
	 * Month and weekday names for MMM and EEE come from the English-Australian locale.
	 */
	public static final String kShortDateFormat             = "dd/MM/yyyy";
	public static final String kShortDateTimeFormat         = "dd/MM/yyyy HH:mm";
	public static final String kFullDateFormat              = "dd MMM yyyy";
	public static final String kFullDateTimeFormat          = "dd MMM yyyy HH:mm";
	public static final String kFullDateFormatWithDayOfWeek = "EEE, dd MMM yyyy";
	public static final String kFullDateTimeFormatWithDayOfWeek   = "EEE, dd MMM yyyy HH:mm";
	public static final String kFilePathDateTimeFormat            = "ddMMyyHHmm";

	public static final String k12HourTimeFormat = "h:mm a";
	public static final String k24HourTimeFormat = "HH:mm";

	/**
	 * Null calendar gives null. The passed formatter's zone is overwritten with the calendar's, so
	 * a shared formatter keeps that zone afterwards.
	 */
	public static String formatDate(SimpleDateFormat format, Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		Date date = calendar.getTime();
		format.setTimeZone(calendar.getTimeZone());
		return format.format(date);
	}

	public static String formatDate(String format, Calendar val) {
		if (val == null) {
			return null;
		}
		return formatDate(createSimpleDateFormatter(format), val);
	}

	/**
	 * Leaves the JVM default zone in place; formatDate replaces it anyway.
	 */
	public static SimpleDateFormat createSimpleDateFormatter(String format) {
		return new SimpleDateFormat(format, CalendarUtil.getLocale());
	}

	public static SimpleDateFormat createSimpleDateFormatter(String format, TimeZone timeZone) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, CalendarUtil.getLocale());
		formatter.setTimeZone(timeZone);
		return formatter;
	}

}
