/*
 * Pins down DateUtils: day headings, relative "ago" texts, the conversion of day counts into
 * months or years, format and parse round trips, and the -1 returned for missing dates.
 */
package com.welrilia.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {
	private static final long MINUTE = 60 * 1000;

	@Test
	public void headingsNameTodayAndYesterdayThenTheDate() {
		Date now = new Date();
		assertEquals("Today", DateUtils.convertHeading(DateUtils.removeTime(now), "MMMM dd, yyyy"));
		assertEquals("Yesterday", DateUtils.convertToNotificationHeading(DateUtils.add(Calendar.DAY_OF_MONTH, -1)));
		// Dates other than today and yesterday use the given pattern; month 2 is March because
		// GregorianCalendar counts months from 0.
		assertEquals("March 05, 2015", DateUtils.convertHeading(new GregorianCalendar(2015, 2, 5, 23, 59).getTime(), "MMMM dd, yyyy"));
		assertEquals(new GregorianCalendar(2015, 2, 5).getTime(), DateUtils.removeTime(new GregorianCalendar(2015, 2, 5, 23, 59).getTime()));
	}

	@Test
	public void relativeTimesPickTheLargestWholeUnit() {
		assertEquals("just now", ago(0));
		// Ages round down to the largest whole unit: 5 minutes and a second reads "5 min", 61
		// minutes reads "1 hour", and 49 hours reads "2 days".
		assertEquals("5 min ago", ago(5 * MINUTE + 1000));
		assertEquals("1 hour ago", ago(61 * MINUTE));
		assertEquals("3 hours ago", ago(3 * 60 * MINUTE + 1000));
		assertEquals("2 days ago", ago(49 * 60 * MINUTE));

		// Under 30 days the count stays in days; 65 days gives 2 months and 400 days gives 1 year,
		// with a singular word only for a count of 1.
		assertEquals(29, DateUtils.attemptConvertDaysIntoMonthsYears(29));
		assertEquals("days ago", DateUtils.attemptConvertDaysIntoMonthsYearsAgo(29));
		assertEquals("day ago", DateUtils.attemptConvertDaysIntoMonthsYearsAgo(1));
		assertEquals(2, DateUtils.attemptConvertDaysIntoMonthsYears(65));
		assertEquals("months ago", DateUtils.attemptConvertDaysIntoMonthsYearsAgo(65));
		assertEquals(1, DateUtils.attemptConvertDaysIntoMonthsYears(400));
		assertEquals("year ago", DateUtils.attemptConvertDaysIntoMonthsYearsAgo(400));
	}

	@Test
	public void datesRoundTripAndMissingDatesStayUnset() {
		Date date = new GregorianCalendar(1985, 2, 5, 14, 30, 0).getTime();
		assertEquals(date, DateUtils.parseDate(DateUtils.format(date)));
		// Formatting null gives text that parses back to null, and a slash-separated date in
		// another layout is rejected rather than misread.
		assertNull(DateUtils.parseDate(DateUtils.format(null)));
		assertNull(DateUtils.parseDate("05/03/1985"));

		// getMonth is 1-based, unlike Calendar: GregorianCalendar month 2 comes back as 3.
		assertEquals(3, DateUtils.getMonth(date));
		assertEquals(5, DateUtils.getDate(date));
		assertEquals(1985, DateUtils.getYear(date));
		// Each part of a null date is -1 rather than an exception.
		assertEquals(-1, DateUtils.getMonth(null));
		assertEquals(-1, DateUtils.getDate(null));
		assertEquals(-1, DateUtils.getYear(null));
	}

	/**
	 * Builds a date that many milliseconds before now; the few milliseconds the test itself takes
	 * stay well inside every unit boundary checked.
	 */
	private static String ago(long millis) {
		return DateUtils.attemptConvertMinutesIntoMinutesDaysAgo(new Date(System.currentTimeMillis() - millis));
	}
}
