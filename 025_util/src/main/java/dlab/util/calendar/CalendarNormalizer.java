package dlab.util.calendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Creates calendars for a time zone and locale, converts them between time zones and compares them
 * by instant, day and interval. Every method returns a new calendar and leaves its arguments as
 * they are.
 */
public class CalendarNormalizer
{
    /**
     * The time zone calendars are stored in.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Returns a UTC calendar of the date.
     * @param date Date.
     * @return Calendar, or null for a null date.
     */
    public static Calendar createCalendar(Date date)
    {
        return createCalendar(date, UTC, Locale.getDefault());
    }

    /**
     * Returns a calendar of the date in the time zone and locale.
     * @param date Date.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Calendar, or null for a null date.
     */
    public static Calendar createCalendar(Date date, TimeZone timeZone, Locale locale)
    {
        if (date == null)
        {
            return null;
        }
        // getNow gives the calendar its zone and locale, which fixes the first day of the week.
        // The current time in it is then replaced by the date.
        Calendar _c = getNow(timeZone, locale);
        _c.setTime(date);
        return _c;
    }

    /**
     * Returns the short name of the day of the week, e.g. "Mon".
     * @param dayOfWeek Day of the week from {@link Calendar#SUNDAY} to {@link Calendar#SATURDAY}.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Name.
     */
    public static String getDayOfWeekLabel(int dayOfWeek, TimeZone timeZone, Locale locale)
    {
        // The array is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), so dayOfWeek
        // is used as it is. A value outside that range throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance(locale).getShortWeekdays()[dayOfWeek];
    }

    /**
     * Returns the exclusive end of the interval around the date: the start of the next interval.
     * @param interval Interval.
     * @param date Date, whose time zone the result has.
     * @param locale Locale, whose first day of the week the weeks start with.
     * @return End.
     */
    public static Calendar getIntervalEndDate(DateInterval interval, Calendar date, Locale locale)
    {
        // Starts from midnight of the date's day, so the DAY end is the next midnight.
        Calendar _end = getIntervalStartDate(DateInterval.DAY, date, locale);
        switch (interval)
        {
            case DAY:
                _end.add(Calendar.DATE, 1);
                break;
            case WEEK:
                // A week ends at its start plus 7 days, the first day of the following week.
                _end = getIntervalStartDate(DateInterval.WEEK, date, locale);
                _end.add(Calendar.DATE, 7);
                break;
            // MONTH_IN_FULL_WEEKS: from the first of the next month, move forward to a first day
            // of the week. For example, with weeks starting Sunday and a month ending on Wednesday
            // the 31st, the end is Sunday the 4th. If the next month starts on that day, its first
            // is the end.
            default:
                _end.set(Calendar.DAY_OF_MONTH, 1);
                _end.add(Calendar.MONTH, 1);
                while (_end.get(Calendar.DAY_OF_WEEK) != _end.getFirstDayOfWeek())
                {
                    _end.add(Calendar.DATE, 1);
                }
        }
        return _end;
    }

    /**
     * Returns the start of the interval around the date, at midnight.
     * @param interval Interval.
     * @param date Date, whose time zone the result has.
     * @param locale Locale, whose first day of the week the weeks start with.
     * @return Start.
     */
    public static Calendar getIntervalStartDate(DateInterval interval, Calendar date, Locale locale)
    {
        // A copy in the date's own zone, so the argument is not changed. The locale sets the first
        // day of the week.
        Calendar _start = toLocalTime(date, date.getTimeZone(), locale);
        _start.set(Calendar.HOUR_OF_DAY, 0);
        _start.set(Calendar.MINUTE, 0);
        _start.set(Calendar.SECOND, 0);
        _start.set(Calendar.MILLISECOND, 0);
        if (interval == DateInterval.MONTH_IN_FULL_WEEKS)
        {
            // The month interval starts from its first day, and the loop below moves back to the
            // week start.
            _start.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (interval != DateInterval.DAY)
        {
            // At most 6 steps back, to the locale's first day of the week.
            while (_start.get(Calendar.DAY_OF_WEEK) != _start.getFirstDayOfWeek())
            {
                _start.add(Calendar.DATE, -1);
            }
        }
        return _start;
    }

    /**
     * Returns the name of the month of the date, e.g. "March".
     * @param date Date.
     * @param locale Locale.
     * @return Name.
     */
    public static String getMonthLabel(Calendar date, Locale locale)
    {
        // Calendar.MONTH is 0-based, like the index of getMonths.
        return DateFormatSymbols.getInstance(locale).getMonths()[date.get(Calendar.MONTH)];
    }

    /**
     * Returns the current time in the time zone and locale.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Calendar.
     */
    public static Calendar getNow(TimeZone timeZone, Locale locale)
    {
        return Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault(),
            locale != null ? locale : Locale.getDefault());
    }

    /**
     * Returns the current time in UTC.
     * @return Calendar.
     */
    public static Calendar getNowUtc()
    {
        return getNow(UTC, Locale.getDefault());
    }

    /**
     * Returns if the two times lie more than the given milliseconds apart.
     * @param first First time.
     * @param second Second time.
     * @param milliseconds Milliseconds.
     * @return True if they do; false if a time is null.
     */
    public static boolean isDifference(Calendar first, Calendar second, long milliseconds)
    {
        return first != null && second != null
            && isDifference(first.getTime(), second.getTime(), milliseconds);
    }

    /**
     * Returns if the two dates lie more than the given milliseconds apart.
     * @param first First date.
     * @param second Second date.
     * @param milliseconds Milliseconds.
     * @return True if they do; false if a date is null.
     */
    public static boolean isDifference(Date first, Date second, long milliseconds)
    {
        // Strictly more: two dates exactly the given milliseconds apart give false.
        return first != null && second != null && Math.abs(second.getTime() - first.getTime()) > milliseconds;
    }

    /**
     * Returns if the two calendars denote different instants.
     * @param first First calendar.
     * @param second Second calendar.
     * @return True if they do, or if only one of them is null.
     */
    public static boolean isDifferent(Calendar first, Calendar second)
    {
        if (first == null || second == null)
        {
            // Two nulls are equal (false); a single null differs (true).
            return first != second;
        }
        return first.getTimeInMillis() != second.getTimeInMillis();
    }

    /**
     * Returns if the two calendars lie on different days, the days taken in the first calendar's
     * time zone.
     * @param first First calendar.
     * @param second Second calendar.
     * @return True if they do, or if only one of them is null.
     */
    public static boolean isDifferentDay(Calendar first, Calendar second)
    {
        if (first == null || second == null)
        {
            return first != second;
        }
        // The second calendar is moved into the first one's zone. For example, 23:30 UTC and 00:30
        // the next day in a zone one hour ahead are the same instant and so the same day.
        Calendar _second = toLocalTime(second, first.getTimeZone(), Locale.getDefault());
        // The year is checked here because isDifferentDayIgnoreYear compares month and day of
        // month only.
        return first.get(Calendar.YEAR) != _second.get(Calendar.YEAR) || isDifferentDayIgnoreYear(first, _second);
    }

    /**
     * Returns if the two calendars lie on different days of the year, e.g. different birthdays, the
     * days taken in the first calendar's time zone.
     * @param first First calendar.
     * @param second Second calendar.
     * @return True if they do, or if only one of them is null.
     */
    public static boolean isDifferentDayIgnoreYear(Calendar first, Calendar second)
    {
        if (first == null || second == null)
        {
            return first != second;
        }
        Calendar _second = toLocalTime(second, first.getTimeZone(), Locale.getDefault());
        return first.get(Calendar.MONTH) != _second.get(Calendar.MONTH)
            || first.get(Calendar.DAY_OF_MONTH) != _second.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns if the time span from start to end meets the interval around the date: it begins or
     * ends within the interval, or spans it.
     * @param interval Interval.
     * @param date Date.
     * @param start Start of the span.
     * @param end End of the span.
     * @param locale Locale, whose first day of the week the weeks start with.
     * @return True if it does; false if start or end is null.
     */
    public static boolean isInInterval(DateInterval interval, Calendar date, Calendar start, Calendar end,
        Locale locale)
    {
        // The interval end is exclusive and the span end inclusive. A span ending exactly at the
        // interval's start still meets it, while one starting at the interval's end does not.
        return start != null && end != null
            && start.before(getIntervalEndDate(interval, date, locale))
            && !end.before(getIntervalStartDate(interval, date, locale));
    }

    /**
     * Returns if the time span from start to end, repeated every year, meets the interval around the
     * date.
     * @param interval Interval.
     * @param date Date.
     * @param start Start of the span in any year.
     * @param end End of the span.
     * @param locale Locale, whose first day of the week the weeks start with.
     * @return True if it does; false if start or end is null.
     */
    public static boolean isInIntervalAnniversary(DateInterval interval, Calendar date, Calendar start,
        Calendar end, Locale locale)
    {
        if (start == null || end == null)
        {
            return false;
        }
        // The years between the span's start year and the date's year, both taken in the date's
        // zone.
        int _years = date.get(Calendar.YEAR) - toLocalTime(start, date.getTimeZone(), locale).get(Calendar.YEAR);
        // the year before too, for a span or an interval across the turn of the year
        for (int _shift = _years - 1; _shift <= _years + 1; _shift++)
        {
            // Fresh copies on every pass, because add changes them and each shift starts from the
            // original year.
            Calendar _start = toLocalTime(start, date.getTimeZone(), locale);
            Calendar _end = toLocalTime(end, date.getTimeZone(), locale);
            // Both ends move by the same years, so the span keeps its length. Calendar.add turns
            // February 29 into February 28 in a year that is not a leap year.
            _start.add(Calendar.YEAR, _shift);
            _end.add(Calendar.YEAR, _shift);
            if (isInInterval(interval, date, _start, _end, locale))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same instant in the time zone and locale.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Calendar, or null for a null calendar.
     */
    public static Calendar toLocalTime(Calendar calendar, TimeZone timeZone, Locale locale)
    {
        if (calendar == null)
        {
            return null;
        }
        Calendar _c = getNow(timeZone, locale);
        // Only the instant is copied; the fields are recomputed in the new zone.
        _c.setTimeInMillis(calendar.getTimeInMillis());
        return _c;
    }

    /**
     * Returns the same instant in UTC.
     * @param calendar Calendar.
     * @return Calendar, or null for a null calendar.
     */
    public static Calendar toUtcTime(Calendar calendar)
    {
        return toLocalTime(calendar, UTC, Locale.getDefault());
    }
}
