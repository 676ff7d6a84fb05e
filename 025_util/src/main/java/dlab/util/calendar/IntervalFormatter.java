package dlab.util.calendar;

import dlab.util.resources.PropertyResource;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the time from a date to now as text, e.g. "16 days ago", and the word put before a date
 * or time, e.g. "on" or "at".
 */
public class IntervalFormatter
{
    /**
     * How a date or time is introduced: without a word, with a lowercase word inside a sentence, or
     * capitalized at the start of one.
     */
    public enum TimeAndDatePrefix
    {
        NO_PREFIX, LOWERCASE_PREFIX, UPPERCASE_PREFIX
    }

    /**
     * Units in milliseconds: MINUTE is 60,000, HOUR 3,600,000 and DAY 86,400,000.
     */
    private static final long MINUTE = 60000L;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * Returns the time from the calendar to now: "just now" within a minute, then in minutes, hours,
     * and in calendar days or, from one month on unless days are wanted, in months.
     * @param calendar Date and time.
     * @param timeZone Time zone the days are counted in.
     * @param locale Locale.
     * @param daysInterval Whether to count in days, however long ago.
     * @return Text, e.g. "5 minutes ago" or "in 2 days".
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale, boolean daysInterval)
    {
        Calendar _now = CalendarNormalizer.getNow(timeZone, locale);
        // Positive for a calendar in the past, negative for one in the future.
        long _millis = _now.getTimeInMillis() - calendar.getTimeInMillis();
        long _abs = Math.abs(_millis);
        String _amount;
        // Under a minute either way, the text is just "now", with no past or future wording.
        if (_abs < MINUTE)
        {
            return PropertyResource.getString(IntervalFormatter.class, locale, "now");
        }
        else if (_abs < HOUR)
        {
            // Whole units, truncated: 119 seconds count as 1 minute, and 23 h 59 min as 23 hours.
            _amount = PropertyResource.getFormattedString(IntervalFormatter.class, locale, "minutes", _abs / MINUTE);
        }
        else if (_abs < DAY)
        {
            _amount = PropertyResource.getFormattedString(IntervalFormatter.class, locale, "hours", _abs / HOUR);
        }
        else
        {
            // From one day on, days are counted by date in now's zone, not by 24-hour blocks. For
            // example, 23:00 on the 1st to 00:30 on the 3rd is 25.5 hours but 2 days.
            LocalDate _first = calendar.toInstant().atZone(_now.getTimeZone().toZoneId()).toLocalDate();
            LocalDate _second = _now.toInstant().atZone(_now.getTimeZone().toZoneId()).toLocalDate();
            // The earlier date goes first, so Period and the day count are never negative.
            if (_millis < 0)
            {
                LocalDate _d = _first;
                _first = _second;
                _second = _d;
            }
            long _months = Period.between(_first, _second).toTotalMonths();
            // Months only once at least one whole month has passed. Less than that is counted in
            // days.
            if (!daysInterval && _months > 0)
            {
                _amount = PropertyResource.getFormattedString(IntervalFormatter.class, locale, "months", _months);
            }
            else
            {
                _amount = PropertyResource.getFormattedString(IntervalFormatter.class, locale, "days",
                    ChronoUnit.DAYS.between(_first, _second));
            }
        }
        return PropertyResource.getFormattedString(IntervalFormatter.class, locale, _millis >= 0 ? "past" : "future",
            _amount);
    }

    /**
     * Puts the word for the prefix key before the text, capitalized for
     * {@link TimeAndDatePrefix#UPPERCASE_PREFIX}; no prefix leaves the text as it is.
     * @param prefix Prefix.
     * @param key Key of the word, e.g. "prefixDate", or null for none.
     * @param text Text.
     * @param locale Locale.
     * @return Text with prefix.
     */
    static String prefix(TimeAndDatePrefix prefix, String key, String text, Locale locale)
    {
        if (prefix == null || prefix == TimeAndDatePrefix.NO_PREFIX)
        {
            return text;
        }
        String _text = (key != null) ? PropertyResource.getString(IntervalFormatter.class, locale, key) + " " + text
            : text;
        if (prefix == TimeAndDatePrefix.UPPERCASE_PREFIX && !_text.isEmpty())
        {
            // Only the first character is capitalized, in the locale's rules; the rest stays as it
            // is.
            _text = _text.substring(0, 1).toUpperCase(locale) + _text.substring(1);
        }
        return _text;
    }
}
