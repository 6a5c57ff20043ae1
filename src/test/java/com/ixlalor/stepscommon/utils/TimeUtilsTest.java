/*
 * Pins the process-wide default zone and locale, then checks that TimeUtils' day, week and month
 * indexes are hours since the epoch at local period starts, and that its ISO 8601 parser handles
 * offsets and bad input. restore() puts both defaults back so they do not leak into later tests.
 */
package com.ixlalor.stepscommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtilsTest {

	final TimeZone zone = TimeZone.getDefault();
	final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	/**
	 * Local time at hour:30 in the default zone; months are Calendar's zero-based constants.
	 */
	static Date at(int year, int month, int day, int hour) {
		return new GregorianCalendar(year, month, day, hour, 30).getTime();
	}

	/**
	 * Whole hours from the epoch to that day's local midnight; a Berlin midnight is an exact UTC
	 * hour, so the division drops only the 30 minutes.
	 */
	static int hourIndex(int year, int month, int day) {
		return (int) (at(year, month, day, 0).getTime() / 3600000L);
	}

	@Test
	public void dayWeekAndMonthIndexesStartAtLocalMidnight() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		Locale.setDefault(Locale.GERMANY); // weeks start on Monday
		Date d = at(2024, Calendar.MARCH, 14, 17); // a Thursday
		assertEquals(hourIndex(2024, Calendar.MARCH, 14), TimeUtils.getDayIndex(d));
		// 00:30 minus 30 minutes is midnight, so the day index times one hour is exactly the day's
		// start in milliseconds.
		assertEquals(at(2024, Calendar.MARCH, 14, 0).getTime() - 30 * 60000L, TimeUtils.getDayIndex(d) * 3600000L);
		// March 11, 2024 is the Monday of that week; 2024 is a leap year, hence February's 29.
		assertEquals(hourIndex(2024, Calendar.MARCH, 11), TimeUtils.getWeekIndex(d));
		assertEquals(hourIndex(2024, Calendar.MARCH, 1), TimeUtils.getMonthIndex(d));
		assertEquals(31, TimeUtils.getDaysInMonth(d));
		assertEquals(29, TimeUtils.getDaysInMonth(at(2024, Calendar.FEBRUARY, 3, 0)));

		// the last hour of the week and month is before the next one's first hour
		assertTrue(TimeUtils.getWeekEndIndex(d) < TimeUtils.getDayIndex(at(2024, Calendar.MARCH, 18, 0)));
		// getDayIndex of Sunday 23:30 is Sunday's start, so together with the line above the
		// week's end index falls within Sunday.
		assertFalse(TimeUtils.getWeekEndIndex(d) < TimeUtils.getDayIndex(at(2024, Calendar.MARCH, 17, 23)));
		assertTrue(TimeUtils.getMonthEndIndex(d) < TimeUtils.getDayIndex(at(2024, Calendar.APRIL, 1, 0)));
		assertFalse(TimeUtils.getMonthEndIndex(d) < TimeUtils.getDayIndex(at(2024, Calendar.MARCH, 31, 23)));

		Locale.setDefault(Locale.US); // weeks start on Sunday
		assertEquals(hourIndex(2024, Calendar.MARCH, 10), TimeUtils.getWeekIndex(d));
	}

	@Test
	public void isoDatesParseAndBadOnesGiveNull() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals(1367402400000L, TimeUtils.parseIsoDate("2013-05-01T10:00:00Z").getTime());
		assertEquals(1367395200000L, TimeUtils.parseIsoDate("2013-05-01T10:00:00+02:00").getTime());
		// +0008 has no colon and means eight minutes ahead of UTC, so the instant is 8 minutes
		// before 05:05Z.
		assertEquals(349247100000L - 8 * 60000L, TimeUtils.parseIsoDate("1981-01-25T05:05:00+0008").getTime());
		Date now = new Date();
		// A fresh UTC timestamp parses back to within one second of now.
		assertEquals(now.getTime() / 1000, TimeUtils.parseIsoDate(TimeUtils.getUtcTimestamp()).getTime() / 1000, 1);
		assertNull(TimeUtils.parseIsoDate(null));
		assertNull(TimeUtils.parseIsoDate(""));
		assertNull(TimeUtils.parseIsoDate("yesterday"));
	}
}
