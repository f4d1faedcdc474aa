/*
 * Factory methods that build SimpleDateFormat objects for a given time zone, each with one fixed
 * pattern, through DateFormatUtil.createSimpleDateFormatter.
 */
package au.com.bravarel.perthairport.universal;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.util.DateFormatUtil;

public final class AirportFormatters extends DateFormatUtil {
	/**
	 * Digits only with no separators: two-digit day, two-digit month and four-digit year; the time
	 * form below gives 24-hour hours and minutes.
	 */
	public static SimpleDateFormat createChauntryDateFormat(TimeZone timeZone) {
		return createSimpleDateFormatter("ddMMyyyy", timeZone);
	}

	public static SimpleDateFormat createChauntryTimeFormat(TimeZone timeZone) {
		return createSimpleDateFormatter("HHmm", timeZone);
	}
	
	public static SimpleDateFormat createParkingDateFormat(TimeZone timeZone) {
		return createSimpleDateFormatter("EEE d MMM yyyy, h:mm a", timeZone);
	}
	
	public static SimpleDateFormat createShortParkingDateFormat(TimeZone timeZone) {
		return createSimpleDateFormatter("EEE dd/MM/yy, HH:mm", timeZone);
	}
}
