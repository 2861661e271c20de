package com.welrilia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	/**
	 * Format of the server's timestamps and of dates carried in parcels.
	 */
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_PATTERN = "h:mm a";
	private static final String NOTIFICATION_HEADING_PATTERN = "MMMM dd, yyyy";
	private static final String EST_TIME_ZONE = "America/New_York";

	private static final int DAYS_IN_MONTH = 30;
	private static final int DAYS_IN_YEAR = 365;

	private DateUtils() {
	}

	/**
	 * Now moved by amount units of the Calendar field, e.g. (Calendar.MONTH, -1) is a month ago.
	 */
	public static Date add(int calendarField, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendarField, amount);
		return calendar.getTime();
	}

	public static Date parseDate(String text) {
		return parseDate(text, DEFAULT_PATTERN);
	}

	/**
	 * Null for null or text that does not match the pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The server writes UTC wall-clock times, which parseDate reads as device time; this moves
	 * such a date to the same instant in the device's zone.
	 */
	public static Date toLocalTime(Date date) {
		if (date == null) {
			return null;
		}
		return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
	}

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/**
	 * Null for a null date.
	 */
	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Time of day only, e.g. "2:30 PM".
	 */
	public static String formatTime(Date date) {
		return format(date, TIME_PATTERN);
	}

	/**
	 * Midnight at the start of the date's day in the device zone.
	 */
	public static Date removeTime(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * "Today", "Yesterday", or the date in the pattern for older days.
	 */
	public static String convertHeading(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		Date day = removeTime(date);
		Date today = removeTime(new Date());
		if (day.equals(today)) {
			return "Today";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(today);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(yesterday.getTime())) {
			return "Yesterday";
		}
		return format(date, pattern);
	}

	public static String convertToNotificationHeading(Date date) {
		return convertHeading(date, NOTIFICATION_HEADING_PATTERN);
	}

	/**
	 * Today's date in New York moved by dayOffset days.
	 */
	public static String getCurrentESTDate(String pattern, int dayOffset) {
		TimeZone timeZone = TimeZone.getTimeZone(EST_TIME_ZONE);
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * The number shown for an age in days: days under a month, then months, then years.
	 */
	public static int attemptConvertDaysIntoMonthsYears(int days) {
		if (days < DAYS_IN_MONTH) {
			return days;
		} else if (days < DAYS_IN_YEAR) {
			return days / DAYS_IN_MONTH;
		}
		return days / DAYS_IN_YEAR;
	}

	/**
	 * The unit that goes with attemptConvertDaysIntoMonthsYears, e.g. "days ago".
	 */
	public static String attemptConvertDaysIntoMonthsYearsAgo(int days) {
		int count = attemptConvertDaysIntoMonthsYears(days);
		String unit = days < DAYS_IN_MONTH ? "day" : days < DAYS_IN_YEAR ? "month" : "year";
		return unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * How long ago the date was: "just now", "5 min ago", "3 hours ago" or "2 days ago".
	 */
	public static String attemptConvertMinutesIntoMinutesDaysAgo(Date date) {
		if (date == null) {
			return "";
		}
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000);
		if (minutes < 1) {
			return "just now";
		} else if (minutes < 60) {
			return minutes + " min ago";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + (hours == 1 ? " hour ago" : " hours ago");
		}
		long days = hours / 24;
		return days + (days == 1 ? " day ago" : " days ago");
	}

	/**
	 * Month 1-12, or -1 for no date.
	 */
	public static int getMonth(Date date) {
		return date == null ? -1 : toCalendar(date).get(Calendar.MONTH) + 1;
	}

	/**
	 * Day of the month, or -1 for no date.
	 */
	public static int getDate(Date date) {
		return date == null ? -1 : toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Year, or -1 for no date.
	 */
	public static int getYear(Date date) {
		return date == null ? -1 : toCalendar(date).get(Calendar.YEAR);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
