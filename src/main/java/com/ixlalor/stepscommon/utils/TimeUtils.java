/*
 * Calendar arithmetic in the default time zone and locale, plus ISO 8601 parsing and UTC
 * formatting. The public methods build on a few private helpers: calendarAt makes a Calendar at a
 * moment, shift adds to one field, startOfWeek and startOfMonth move to the first day, toMidnight
 * clears the time, and toHourIndex turns the result into whole hours since the epoch. A period's
 * end is the next period's start minus one hour, so a week or month is an inclusive range of hour
 * indexes. Every call builds its own Calendar or formatter, so no mutable state is shared between
 * threads.
 */
package com.ixlalor.stepscommon.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. An "index" is an hour index, the number of whole
 * hours since the epoch of an instant; day, week and month boundaries are
 * taken in the default time zone.
 */
public final class TimeUtils {

	/**
	 * Used to turn epoch milliseconds into minute and hour indexes by integer division.
	 */
	private static final long MILLIS_PER_MINUTE = 60L * 1000L;

	private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;

	/**
	 * Timestamp layout written by getUtcTimestamp.
	 */
	private static final String UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Layouts tried by parseIsoDate, after 'Z' and offset colons are rewritten
	 * to the +hhmm form.
	 */
	private static final String[] ISO_FORMATS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd" };

	private TimeUtils() {
	}

	/**
	 * Get the hour index of the first hour (local midnight) of the date's day.
	 * @param date any moment of the day
	 * @return hour index of the day's first hour
	 */
	public static int getDayIndex(final Date date) {
		// Example, with UTC as the default zone: any moment on 1970-01-02 gives midnight at
		// 86,400,000 ms, which is hour index 24.
		return toHourIndex(startOfDay(date));
	}

	/**
	 * Get the hour index of the first hour of the week containing the date.
	 * The week starts on the default locale's first day of the week.
	 * @param date any moment of the week
	 * @return hour index of the week's first hour
	 */
	public static int getWeekIndex(final Date date) {
		return toHourIndex(startOfWeek(date, 0));
	}

	/**
	 * Get the hour index of the last hour of the week containing the date,
	 * one hour before the next week starts.
	 * @param date any moment of the week
	 * @return hour index of the week's last hour
	 */
	public static int getWeekEndIndex(final Date date) {
		// Seven days after the week's start is the next week's start, and one index less is the
		// week's last hour. In UTC, a week starting at index 0 ends at 167.
		return toHourIndex(startOfWeek(date, 7)) - 1;
	}

	/**
	 * Get the hour index of the first hour of the date's month.
	 * @param date any moment of the month
	 * @return hour index of the month's first hour
	 */
	public static int getMonthIndex(final Date date) {
		return toHourIndex(startOfMonth(date, 0));
	}

	/**
	 * Get the hour index of the last hour of the date's month, one hour
	 * before the next month starts.
	 * @param date any moment of the month
	 * @return hour index of the month's last hour
	 */
	public static int getMonthEndIndex(final Date date) {
		// Going through the next month's start works for months of every length. Because indexes
		// come from real instants, it also absorbs a daylight-saving change: a 31-day month
		// normally spans 744 indexes and ends at its start plus 743.
		return toHourIndex(startOfMonth(date, 1)) - 1;
	}

	/**
	 * Get the number of days in the date's month.
	 * @param date any moment of the month
	 * @return 28 to 31
	 */
	public static int getDaysInMonth(final Date date) {
		// getActualMaximum accounts for leap years, so February gives 29 in a leap year and 28
		// otherwise.
		return calendarAt(date).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Get local midnight of the first day of the date's month.
	 * @param date any moment of the month
	 * @return start of the month
	 */
	public static Date getFirstOfMonth(final Date date) {
		return startOfMonth(date, 0).getTime();
	}

	/**
	 * Get the same moment one calendar month earlier.
	 * @param date reference moment
	 * @return moment one month before
	 */
	public static Date getPreviousMonth(final Date date) {
		// Calendar.add clamps the day when the target month is shorter, so the 31st of a month
		// followed back by a 30-day month becomes the 30th.
		return shift(date, Calendar.MONTH, -1);
	}

	/**
	 * Get the same moment one calendar month later.
	 * @param date reference moment
	 * @return moment one month after
	 */
	public static Date getNextMonth(final Date date) {
		return shift(date, Calendar.MONTH, 1);
	}

	/**
	 * Get the same local time seven days earlier.
	 * @param date reference moment
	 * @return moment one week before
	 */
	public static Date minusWeek(final Date date) {
		// Adding days keeps the local wall-clock time, so across a daylight-saving change the
		// result can be 167 or 169 hours away instead of 168.
		return shift(date, Calendar.DATE, -7);
	}

	/**
	 * Get the same local time seven days later.
	 * @param date reference moment
	 * @return moment one week after
	 */
	public static Date plusWeek(final Date date) {
		return shift(date, Calendar.DATE, 7);
	}

	/**
	 * Get local midnight of the first day of the week containing the date.
	 * @param date any moment of the week
	 * @return start of the week's first day
	 */
	public static Date getFirstDayOfWeek(final Date date) {
		return startOfWeek(date, 0).getTime();
	}

	/**
	 * Get local midnight of the last day of the week containing the date.
	 * @param date any moment of the week
	 * @return start of the week's last day
	 */
	public static Date getLastDayOfWeek(final Date date) {
		// An offset of six days from the week's start gives midnight at the beginning of the last
		// day, not its end.
		return startOfWeek(date, 6).getTime();
	}

	/**
	 * Format a date in the short style of the default locale.
	 * @param date date to format
	 * @return short localized date text
	 */
	public static String formatShortDate(final Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	/**
	 * Format an ISO 8601 date with the user's date format.
	 * @param isoDate date text as accepted by parseIsoDate
	 * @param context Android context supplying the date format settings
	 * @return formatted date, or an empty string if isoDate cannot be parsed
	 */
	public static String formatLocalDate(final String isoDate, final Context context) {
		// Unparseable, empty or null input gives empty text instead of null, so the result can be
		// shown as it is.
		final Date date = parseIsoDate(isoDate);
		if (date == null) {
			return "";
		}
		// Follows the device's date format setting, which can differ from the locale's short style
		// that formatShortDate uses.
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	/**
	 * Parse an ISO 8601 date such as "2013-05-01T10:00:00Z",
	 * "2013-05-01T10:00:00.123+02:00", "1981-01-25T05:05:00+0008" or
	 * "2013-05-01". A plain date gives local midnight of that day.
	 * @param isoDate date text
	 * @return the parsed date, or null if isoDate is null, empty or invalid
	 */
	public static Date parseIsoDate(final String isoDate) {
		if (isoDate == null) {
			return null;
		}
		String text = isoDate.trim();
		if (text.length() == 0) {
			return null;
		}
		// A trailing Z and an offset with a colon are both rewritten to +hhmm, so the single
		// pattern letter Z handles every zoned input; for example, "10:00:00Z" becomes
		// "10:00:00+0000".
		if (text.endsWith("Z") || text.endsWith("z")) {
			text = text.substring(0, text.length() - 1) + "+0000";
		} else if (text.matches(".*T.*[+-]\\d\\d:\\d\\d")) {
			// "+02:00" becomes "+0200", which the Z pattern letter reads on all platforms.
			text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
		}
		for (final String format : ISO_FORMATS) {
			// Locale.US keeps digit and field parsing independent of the device's locale.
			final SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them into the next year.
			parser.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			final Date date = parser.parse(text, position);
			// Requiring the parse to reach the end rejects leftover text. Without it, a timestamp
			// that has no seconds would match the date-only layout on its date part and silently
			// give midnight.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Get the current time as UTC text, for example "2013-05-01T10:00:00Z".
	 * @return current UTC timestamp
	 */
	public static String getUtcTimestamp() {
		final SimpleDateFormat formatter = new SimpleDateFormat(UTC_TIMESTAMP_FORMAT, Locale.US);
		// The pattern writes a literal Z, so the formatter has to use UTC or it would print local
		// time marked as UTC.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(getNowMillis()));
	}

	/**
	 * Get the current time.
	 * @return milliseconds since the epoch
	 */
	public static long getNowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Get the current hour index.
	 * @return whole hours since the epoch
	 */
	public static long getNowHours() {
		// Integer division truncates, so every moment within an hour gives the same index. Hour
		// and minute indexes count from the epoch and ignore the local zone.
		return getNowMillis() / MILLIS_PER_HOUR;
	}

	/**
	 * Get the current minute index.
	 * @return whole minutes since the epoch
	 */
	public static long getNowMinutes() {
		return getNowMillis() / MILLIS_PER_MINUTE;
	}

	/**
	 * Get the current local hour of the day.
	 * @return 0 to 23
	 */
	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Get today's day of the week.
	 * @return Calendar.SUNDAY to Calendar.SATURDAY
	 */
	public static int getTodaysWeekday() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Get today's day of the week, for use with isWeekendDay.
	 * @return Calendar.SUNDAY to Calendar.SATURDAY
	 */
	public static int getTodayIndex() {
		return getTodaysWeekday();
	}

	/**
	 * Check whether today is Saturday or Sunday.
	 * @return true on a weekend day
	 */
	public static boolean isWeekend() {
		return isWeekendDay(getTodaysWeekday());
	}

	/**
	 * Check whether a day of the week is Saturday or Sunday.
	 * @param dayOfWeek Calendar.SUNDAY to Calendar.SATURDAY
	 * @return true for a weekend day
	 */
	public static boolean isWeekendDay(final int dayOfWeek) {
		return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
	}

	/**
	 * Check whether two calendars fall on the same calendar day.
	 * @param first first calendar
	 * @param second second calendar
	 * @return true if era, year and day of the year match
	 */
	public static boolean isSameDay(final Calendar first, final Calendar second) {
		// Each calendar is read in its own zone, so calendars in different zones are compared by
		// their local dates, not by instant.
		return first.get(Calendar.ERA) == second.get(Calendar.ERA)
				&& first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Get the current moment shifted by a number of days.
	 * @param days days to add, negative for the past; -1 gives this moment yesterday
	 * @return shifted moment
	 */
	public static Date addDays(final int days) {
		return shift(new Date(getNowMillis()), Calendar.DATE, days);
	}

	/**
	 * Hour index of a calendar's moment.
	 */
	private static int toHourIndex(final Calendar c) {
		// The cast to int holds hour counts up to roughly 245,000 years after the epoch. Where
		// local midnight is not on a whole UTC hour, as in zones with half-hour offsets,
		// truncation gives the index of the hour that contains it.
		return (int) (c.getTimeInMillis() / MILLIS_PER_HOUR);
	}

	/**
	 * Date moved by an amount of a calendar field.
	 */
	private static Date shift(final Date date, final int field, final int amount) {
		final Calendar c = calendarAt(date);
		// Calendar.add carries overflow into the larger fields, so moving 7 days from the 28th
		// crosses into the next month.
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * Calendar set to the given moment.
	 */
	private static Calendar calendarAt(final Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/**
	 * Calendar moved to local midnight of its day. Date fields are set before
	 * this so the time is cleared on the target day.
	 */
	private static Calendar toMidnight(final Calendar c) {
		// HOUR_OF_DAY, not HOUR, clears the 24-hour field whatever the AM/PM state.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Calendar set to local midnight of the date's day.
	 */
	private static Calendar startOfDay(final Date date) {
		return toMidnight(calendarAt(date));
	}

	/**
	 * Calendar set to local midnight of the first day of the date's week,
	 * moved on by a number of days.
	 */
	private static Calendar startOfWeek(final Date date, final int plusDays) {
		final Calendar c = calendarAt(date);
		// Days since the locale's first weekday, kept within 0 to 6 by adding 7 before the modulo.
		// Example: Wednesday (4) with Monday first (2) gives 2. Sunday (1) with Monday first gives
		// (1 - 2 + 7) % 7 = 6, so that week began six days earlier.
		final int daysIntoWeek = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		// Moving back to the week's start and forward by plusDays in a single add lets Calendar
		// cross month and year ends.
		c.add(Calendar.DATE, plusDays - daysIntoWeek);
		return toMidnight(c);
	}

	/**
	 * Calendar set to local midnight of the first day of the date's month,
	 * moved on by a number of months.
	 */
	private static Calendar startOfMonth(final Date date, final int plusMonths) {
		final Calendar c = calendarAt(date);
		// The day is set to 1 before months are added, so the add never clamps. Day 1 exists in
		// every month, whereas adding a month to the 31st could land on a shorter month's last
		// day.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, plusMonths);
		return toMidnight(c);
	}
}
