package dlab.util.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats calendars as text by pattern or by {@link DateFormat} style, in a given time zone and
 * locale, and parses text back. A null calendar gives null; a null locale or time zone stands for
 * the default one.
 */
public class CalendarFormatter
{
    /**
     * Formats the calendar in its own time zone.
     * @param calendar Calendar.
     * @param pattern {@link SimpleDateFormat} pattern.
     * @return Text.
     */
    public static String format(Calendar calendar, String pattern)
    {
        // The format is only built for a non-null calendar, so a null calendar gives null even for
        // an invalid pattern. The default locale is used, and the calendar's own time zone.
        return calendar != null ? format(new SimpleDateFormat(pattern), calendar, calendar.getTimeZone()) : null;
    }

    /**
     * Formats date and time in the medium date and the short time style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Text.
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale)
    {
        return format(calendar, timeZone, locale, DateFormat.MEDIUM, DateFormat.SHORT);
    }

    /**
     * Formats date and time in the styles.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param dateStyle {@link DateFormat} style of the date.
     * @param timeStyle {@link DateFormat} style of the time.
     * @return Text.
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale, int dateStyle, int timeStyle)
    {
        return format(DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale(locale)), calendar, timeZone);
    }

    /**
     * Formats date and time, each shown as the flags say, followed by the time to now, e.g.
     * "on 12/4/12, 7:20 PM (16 days ago)". A date of today is shown by its time and the time to now
     * only, unless the interval is hidden or date and interval are always to be shown.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param prefix The word before date or time.
     * @param dateVisible Whether the date is shown.
     * @param timeVisible Whether the time is shown.
     * @param intervalVisible Whether the time to now is shown.
     * @param dateAndIntervalVisible Whether date and interval are shown for today too.
     * @param daysInterval Whether the time to now is counted in days, otherwise in months from one month on.
     * @param timeOnlyVisibleForToday Whether the time is shown for today only.
     * @param dateFormat {@link DateFormat} style of the date.
     * @param timeFormat {@link DateFormat} style of the time.
     * @return Text.
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale,
        IntervalFormatter.TimeAndDatePrefix prefix, boolean dateVisible, boolean timeVisible, boolean intervalVisible,
        boolean dateAndIntervalVisible, boolean daysInterval, boolean timeOnlyVisibleForToday, int dateFormat,
        int timeFormat)
    {
        return format(calendar, timeZone, locale, prefix, dateVisible, timeVisible, intervalVisible,
            dateAndIntervalVisible, daysInterval, timeOnlyVisibleForToday,
            DateFormat.getDateInstance(dateFormat, locale(locale)), DateFormat.getTimeInstance(timeFormat, locale(locale)));
    }

    /**
     * As the method with styles, with patterns; a null pattern stands for the short style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param prefix The word before date or time.
     * @param dateVisible Whether the date is shown.
     * @param timeVisible Whether the time is shown.
     * @param intervalVisible Whether the time to now is shown.
     * @param dateAndIntervalVisible Whether date and interval are shown for today too.
     * @param daysInterval Whether the time to now is counted in days, otherwise in months from one month on.
     * @param timeOnlyVisibleForToday Whether the time is shown for today only.
     * @param datePattern {@link SimpleDateFormat} pattern of the date.
     * @param timePattern {@link SimpleDateFormat} pattern of the time.
     * @return Text.
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale,
        IntervalFormatter.TimeAndDatePrefix prefix, boolean dateVisible, boolean timeVisible, boolean intervalVisible,
        boolean dateAndIntervalVisible, boolean daysInterval, boolean timeOnlyVisibleForToday, String datePattern,
        String timePattern)
    {
        return format(calendar, timeZone, locale, prefix, dateVisible, timeVisible, intervalVisible,
            dateAndIntervalVisible, daysInterval, timeOnlyVisibleForToday,
            datePattern != null ? new SimpleDateFormat(datePattern, locale(locale))
                : DateFormat.getDateInstance(DateFormat.SHORT, locale(locale)),
            timePattern != null ? new SimpleDateFormat(timePattern, locale(locale))
                : DateFormat.getTimeInstance(DateFormat.SHORT, locale(locale)));
    }

    /**
     * Formats the calendar by pattern.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param pattern {@link SimpleDateFormat} pattern.
     * @return Text.
     */
    public static String format(Calendar calendar, TimeZone timeZone, Locale locale, String pattern)
    {
        // Unlike the pattern-only method, the SimpleDateFormat is built before the null check, so
        // an invalid pattern throws even when the calendar is null.
        return format(new SimpleDateFormat(pattern, locale(locale)), calendar, timeZone);
    }

    /**
     * Formats the date in the default style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Text.
     */
    public static String formatDate(Calendar calendar, TimeZone timeZone, Locale locale)
    {
        return formatDate(calendar, timeZone, locale, DateFormat.DEFAULT);
    }

    /**
     * Formats the date in the style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param style {@link DateFormat} style.
     * @return Text.
     */
    public static String formatDate(Calendar calendar, TimeZone timeZone, Locale locale, int style)
    {
        return format(DateFormat.getDateInstance(style, locale(locale)), calendar, timeZone);
    }

    /**
     * Formats the time in the short style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @return Text.
     */
    public static String formatTime(Calendar calendar, TimeZone timeZone, Locale locale)
    {
        return formatTime(calendar, timeZone, locale, DateFormat.SHORT);
    }

    /**
     * Formats the time in the style.
     * @param calendar Calendar.
     * @param timeZone Time zone.
     * @param locale Locale.
     * @param style {@link DateFormat} style.
     * @return Text.
     */
    public static String formatTime(Calendar calendar, TimeZone timeZone, Locale locale, int style)
    {
        return format(DateFormat.getTimeInstance(style, locale(locale)), calendar, timeZone);
    }

    /**
     * Parses the text by pattern in the default time zone.
     * @param text Text.
     * @param pattern {@link SimpleDateFormat} pattern.
     * @return Calendar.
     * @throws ParseException The text does not fit the pattern.
     */
    public static Calendar parse(String text, String pattern) throws ParseException
    {
        return parse(text, null, null, pattern);
    }

    /**
     * Parses the text by pattern.
     * @param text Text.
     * @param timeZone Time zone of the text, and of the result.
     * @param locale Locale.
     * @param pattern {@link SimpleDateFormat} pattern.
     * @return Calendar.
     * @throws ParseException The text does not fit the pattern.
     */
    public static Calendar parse(String text, TimeZone timeZone, Locale locale, String pattern) throws ParseException
    {
        SimpleDateFormat _format = new SimpleDateFormat(pattern, locale(locale));
        // The text is read as wall-clock time in this zone. For example, "10:00" in a zone one
        // hour ahead of UTC is 09:00 UTC.
        _format.setTimeZone(zone(timeZone));
        // The result carries the same zone the text was read in. A null locale is passed on as
        // null, and getNow turns it into the default.
        return CalendarNormalizer.createCalendar(_format.parse(text), zone(timeZone), locale);
    }

    private static String format(Calendar calendar, TimeZone timeZone, Locale locale,
        IntervalFormatter.TimeAndDatePrefix prefix, boolean dateVisible, boolean timeVisible, boolean intervalVisible,
        boolean dateAndIntervalVisible, boolean daysInterval, boolean timeOnlyVisibleForToday, DateFormat dateFormat,
        DateFormat timeFormat)
    {
        if (calendar == null)
        {
            return null;
        }
        // Whether the date is today is judged against now in the given zone, because
        // isDifferentDay takes days in its first calendar's zone.
        boolean _today = !CalendarNormalizer.isDifferentDay(CalendarNormalizer.getNow(zone(timeZone), locale), calendar);
        // For today the interval stands in for the date. The date is dropped only when the
        // interval is shown and dateAndIntervalVisible is false.
        boolean _date = dateVisible && (!_today || !intervalVisible || dateAndIntervalVisible);
        // With timeOnlyVisibleForToday, other days show no time, only the date and interval.
        boolean _time = timeVisible && (_today || !timeOnlyVisibleForToday);
        StringBuilder _text = new StringBuilder();
        if (_date)
        {
            _text.append(format(dateFormat, calendar, timeZone));
        }
        if (_time)
        {
            // The comma separates time from date and appears only when a date precedes it.
            _text.append(_text.length() > 0 ? ", " : "").append(format(timeFormat, calendar, timeZone));
        }
        String _interval = intervalVisible ? IntervalFormatter.format(calendar, zone(timeZone), locale(locale), daysInterval)
            : null;
        // With neither date nor time, only the interval remains, or "" when it is hidden. The null
        // key means no word is added, and UPPERCASE_PREFIX only capitalizes it.
        if (_text.length() == 0)
        {
            return IntervalFormatter.prefix(prefix, null, _interval != null ? _interval : "", locale(locale));
        }
        // The word depends on what comes first: "prefixDate" when a date leads, otherwise
        // "prefixTime".
        String _result = IntervalFormatter.prefix(prefix, _date ? "prefixDate" : "prefixTime", _text.toString(),
            locale(locale));
        // The interval goes in parentheses after date and time, e.g. "on 12/4/12, 7:20 PM (16 days
        // ago)".
        return _interval != null ? _result + " (" + _interval + ")" : _result;
    }

    private static String format(DateFormat format, Calendar calendar, TimeZone timeZone)
    {
        if (calendar == null)
        {
            return null;
        }
        // This changes the zone of the format passed in. Every caller here passes a newly created
        // format, so no zone carries over between calls.
        format.setTimeZone(zone(timeZone));
        return format.format(calendar.getTime());
    }

    /**
     * A null locale stands for the default one.
     */
    private static Locale locale(Locale locale)
    {
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * A null time zone stands for the default one.
     */
    private static TimeZone zone(TimeZone timeZone)
    {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }
}
