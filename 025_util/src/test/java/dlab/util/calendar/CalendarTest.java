/*
 * Tests the calendar utilities on fixed instants built in Berlin time and on the current time. The
 * first test converts a late Berlin evening to UTC, compares days, builds a whole-week month
 * interval, round-trips a date string, and checks an entry against a day directly and as an
 * anniversary. The second test formats recent and older instants with prefixes and relative texts.
 */
package dlab.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dlab.util.calendar.IntervalFormatter.TimeAndDatePrefix;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class CalendarTest {

	private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

	private static Calendar berlin(int year, int month, int day, int hour) {
		Calendar _c = new GregorianCalendar(BERLIN, Locale.GERMANY);
		// A new calendar starts at the current time, so clearing it zeroes the seconds and
		// milliseconds; otherwise calendars with equal arguments would differ in milliseconds and
		// the exact interval comparisons would fail.
		_c.clear();
		_c.set(year, month, day, hour, 0);
		return _c;
	}

	@Test
	public void normalizesToTimeZonesDaysAndIntervals() throws Exception {
		// 23:00 in Berlin is the same instant, but the day before in UTC
		Calendar _late = berlin(2024, Calendar.MARCH, 1, 23);
		Calendar _utc = CalendarNormalizer.toUtcTime(_late);
		assertEquals(_late.getTimeInMillis(), _utc.getTimeInMillis());
		assertFalse(CalendarNormalizer.isDifferent(_late, _utc));
		assertFalse(CalendarNormalizer.isDifferentDay(_late, _utc));
		assertTrue(CalendarNormalizer.isDifferentDay(_utc, berlin(2024, Calendar.MARCH, 2, 9)));

		// March 2024 in whole German weeks: Monday 26 February up to, excluding, Monday 1 April
		Calendar _start = CalendarNormalizer.getIntervalStartDate(DateInterval.MONTH_IN_FULL_WEEKS, _late, Locale.GERMANY);
		Calendar _end = CalendarNormalizer.getIntervalEndDate(DateInterval.MONTH_IN_FULL_WEEKS, _late, Locale.GERMANY);
		assertEquals(berlin(2024, Calendar.FEBRUARY, 26, 0).getTimeInMillis(), _start.getTimeInMillis());
		assertEquals(berlin(2024, Calendar.APRIL, 1, 0).getTimeInMillis(), _end.getTimeInMillis());
		// Parsing with one pattern and formatting with another must give back the same calendar
		// day.
		assertEquals("01.03.2024", CalendarFormatter.format(CalendarFormatter.parse("2024.03.01", BERLIN, Locale.GERMANY, "yyyy.MM.dd"), "dd.MM.yyyy"));

		// an entry from 28 to 29 February meets the 29th, not the 1st; as an anniversary it meets 28 February 2025
		Calendar _from = berlin(2024, Calendar.FEBRUARY, 28, 10);
		Calendar _to = berlin(2024, Calendar.FEBRUARY, 29, 12);
		assertTrue(CalendarNormalizer.isInInterval(DateInterval.DAY, berlin(2024, Calendar.FEBRUARY, 29, 0), _from, _to, Locale.GERMANY));
		assertFalse(CalendarNormalizer.isInInterval(DateInterval.DAY, _late, _from, _to, Locale.GERMANY));
		assertTrue(CalendarNormalizer.isInIntervalAnniversary(DateInterval.DAY, berlin(2025, Calendar.FEBRUARY, 28, 0), _from, _to, Locale.GERMANY));
		assertFalse(CalendarNormalizer.isInIntervalAnniversary(DateInterval.DAY, berlin(2025, Calendar.MARCH, 2, 0), _from, _to, Locale.GERMANY));

		assertTrue(CalendarNormalizer.isDifference(_from, _to, 1000));
		assertFalse(CalendarNormalizer.isDifference(_from, _from, 1000));
	}

	@Test
	public void formatsTimeAndDateWithInterval() {
		// a zone where it is about noon now, so five minutes ago is still today
		Calendar _utcNow = CalendarNormalizer.getNowUtc();
		// The offset puts local time at noon: at 09 UTC the zone is "GMT+3", and at 15 UTC it is
		// "GMT-3", since a negative number brings its own sign.
		TimeZone _zone = TimeZone.getTimeZone("GMT" + (_utcNow.get(Calendar.HOUR_OF_DAY) <= 12 ? "+" : "") + (12 - _utcNow.get(Calendar.HOUR_OF_DAY)));

		Calendar _recent = CalendarNormalizer.getNow(_zone, Locale.ENGLISH);
		_recent.add(Calendar.MINUTE, -5);
		// The expected text is formatted from the same calendar, so the assertion does not depend
		// on the clock.
		assertEquals(CalendarFormatter.format(_recent, _zone, Locale.ENGLISH, "'At' HH:mm") + " (5 minutes ago)",
			CalendarFormatter.format(_recent, _zone, Locale.ENGLISH, TimeAndDatePrefix.UPPERCASE_PREFIX, true, true, true,
				false, true, true, null, "HH:mm"));

		Calendar _old = CalendarNormalizer.getNow(_zone, Locale.ENGLISH);
		// Sixteen days are always less than one calendar month, so the count stays in days.
		_old.add(Calendar.DATE, -16);
		assertEquals(CalendarFormatter.format(_old, _zone, Locale.ENGLISH, "'on' yyyy-MM-dd") + " (16 days ago)",
			CalendarFormatter.format(_old, _zone, Locale.ENGLISH, TimeAndDatePrefix.LOWERCASE_PREFIX, true, true, true,
				false, true, true, "yyyy-MM-dd", "HH:mm"));

		// The total of 70 days spans at least two and fewer than three calendar months from any
		// date, so the count is 2.
		_old.add(Calendar.DATE, -54);
		assertEquals("2 months ago", CalendarFormatter.format(_old, _zone, Locale.ENGLISH, TimeAndDatePrefix.NO_PREFIX,
			false, false, true, false, false, true, 3, 3));
	}
}
