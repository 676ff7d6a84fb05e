package dlab.util.calendar;

/**
 * Intervals around a date, as a calendar shows them. Each starts at midnight and ends, exclusively,
 * at the start of the next one.
 */
public enum DateInterval
{
    /**
     * The day of the date.
     */
    DAY,

    /**
     * The week of the date, starting on the locale's first day of the week.
     */
    WEEK,

    /**
     * The month of the date in whole weeks: from the first day of the week of its first day to the
     * end of the week of its last day.
     */
    MONTH_IN_FULL_WEEKS
}
