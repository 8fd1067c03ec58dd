/*
 * Gives the current time in milliseconds and finds a chosen weekday within the week of a given
 * date.
 */
package com.evledex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers.
 */
public class DateTimeUtil {

	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * The date cut to the pattern's precision, moved to the given weekday of its week (crontab
	 * numbering: 1 Monday … 7 Sunday).
	 */
	public static Calendar getDateFromWeek(Date date, String pattern, int week) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar cal = Calendar.getInstance();
		// Formatting and then parsing with the same pattern drops the fields the pattern lacks;
		// for example, "yyyy-MM-dd" resets the time to midnight.
		cal.setTime(format.parse(format.format(date)));
		// Calendar counts Sunday as 1, so week % 7 + 1 maps 7 to 1 (Sunday) and 1 to 2 (Monday).
		cal.set(Calendar.DAY_OF_WEEK, week % 7 + 1);
		return cal;
	}
}
