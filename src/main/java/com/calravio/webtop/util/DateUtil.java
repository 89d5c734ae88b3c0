package com.calravio.webtop.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Utility methods for converting dates to strings.
 */
public abstract class DateUtil {
	private static final String UNKNOWN = "unknown";

	/**
	 * Converts the argument date to a human-readable string, or "unknown" if it is null.
	 */
	public static String asString(final Date a_date) {
		// Null yields "unknown" instead of a NullPointerException from format.
		if (a_date == null) {
			return UNKNOWN;
		}
		// A new formatter is built on every call because DateFormat instances are not thread-safe;
		// it uses LONG date and time styles in the default locale.
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(a_date);
	}

}
