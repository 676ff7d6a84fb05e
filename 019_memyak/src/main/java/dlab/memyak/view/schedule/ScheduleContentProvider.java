package dlab.memyak.view.schedule;

import dlab.api.content.query.IQuery;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.ical.ICalEntry;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.view.ContentProvider;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.DateInterval;
import dlab.util.comparing.Ordering;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Lazy content provider for schedules.  You can use {@link DateInterval} and
 * {@link Calendar} date to include objects in the current selection. Note that
 * many objects can be referenced in the selection only by their recurrence rules
 * Therefore it is necessary to iterate through the whole content set to build
 * the selection.
 *
 * @param <T> the type of the selection content
 */
public class ScheduleContentProvider<T extends ICalEntry> extends ContentProvider<T> {
  private static final long serialVersionUID = 1L;

  private DateInterval interval;
  private Calendar scheduleDate;

  // lazy loaded
  private List<ILazyContentMapper<T>> scheduleContent;
  private boolean ical;

  public ScheduleContentProvider(Class<T> contentClass, boolean ical) {
    super(contentClass);
    // The mode is set before init, so the first query is built in the right mode; init also
    // detaches through setScheduleDate.
    setICalMode(ical);
    init();
  }

  private void constructQuery() {
    if (!isICalMode()) {
      // search for entries which begin within the interval OR end within the interval OR span the interval
      final QueryTerm _cal = new QueryTerm("calendarEnabled", true);
      final QueryTerm _start1 = new QueryTerm("dateTimeStart",
          IQueryTerm.Operator.GREATER_OR_EQUAL, getIntervalStartDate());
      final QueryTerm _start2 = new QueryTerm("dateTimeStart", IQueryTerm.Operator.LESS_OR_EQUAL,
          getIntervalEndDate());
      final IQuery _start = new Query(_start1).and(_start2);
      final QueryTerm _end1 = new QueryTerm("dateTimeEnd", IQueryTerm.Operator.GREATER_OR_EQUAL,
          getIntervalStartDate());
      final QueryTerm _end2 = new QueryTerm("dateTimeEnd", IQueryTerm.Operator.LESS_OR_EQUAL,
          getIntervalEndDate());
      final IQuery _end = new Query(_end1).and(_end2);
      final QueryTerm _span1 = new QueryTerm("dateTimeStart",
          IQueryTerm.Operator.LESS_OR_EQUAL, getIntervalStartDate());
      final QueryTerm _span2 = new QueryTerm("dateTimeEnd",
          IQueryTerm.Operator.GREATER_OR_EQUAL, getIntervalEndDate());
      final IQuery _span = new Query(_span1).and(_span2);
      // If the range is near to the anniversary date, it is not necessary to
      // specify it concretely, because the interval may cross two years and
      // building of two separate subqueries would be needed to search
      // every anniversary. This anniversary date has to be normalized at beginning
      // of selection process.
      final QueryTerm _anniversary = new QueryTerm("anniversary", true);
      // Anniversary entries are matched by their flag alone, so the query can over-select;
      // isInScheduleInterval drops the ones whose recurring date misses the interval.
      final IQuery _timeQuery = new Query(_start).or(_end).or(_span).or(_anniversary);
      final IQuery _selectQuery = new Query(_cal).and(_timeQuery);
      setSelectQuery(_selectQuery);
    } else {
      setSelectQuery(new Query("calendarEnabled", true));
    }
  }

  @Override
  public void detach() {
    // The loaded list is dropped before the parent detaches, so it is rebuilt on the next access.
    scheduleContent = null;
    super.detach();
  }

  /**
   * The end date of the interval depicting the current selection.
   * Timezone: this currently selected timezone.
   */
  public Calendar getIntervalEndDate() {
    return CalendarNormalizer.getIntervalEndDate(getScheduleInterval(), getScheduleDate(),
      DatenlaborSession.get().getLocale());
  }

  /**
   * The start date of the interval depicting the current selection.
   * Timezone: this currently selected timezone.
   */
  public Calendar getIntervalStartDate() {
    return CalendarNormalizer.getIntervalStartDate(getScheduleInterval(), getScheduleDate(),
      DatenlaborSession.get().getLocale());
  }

  /**
   * The date to which the input interval is counted.
   * The timezone is normalized to the current timezone determined by the current session.
   */
  public Calendar getScheduleDate() {
    if (scheduleDate == null) {
      scheduleDate = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get()
        .getLocale());
    } else {
      // recalculate local time, if the date timezone differs
      scheduleDate = CalendarNormalizer.toLocalTime(scheduleDate, DatenlaborSession.get().getTimeZone(),
        DatenlaborSession.get().getLocale());
    }
    return scheduleDate;
  }

  /**
   * The interval between two dates.
   * Default in case it is not set, that is {@link DateInterval#MONTH_IN_FULL_WEEKS}
   */
  public DateInterval getScheduleInterval() {
    if (interval == null) {
      // The default is returned without being stored, so interval stays null until it is set
      // explicitly.
      return DateInterval.MONTH_IN_FULL_WEEKS;
    }
    return interval;
  }

  private void init() {
    setDefaultContentScope(Scope.DESCENDANTS);
    // Results are ordered by start time, oldest first, and the in-memory filter keeps this order.
    setOrdering(new Ordering("dateTimeStart", SortOrder.ASCENDING));
    setScheduleDate(CalendarNormalizer.getNow(DatenlaborSession.get().getTimeZone(), DatenlaborSession
      .get().getLocale()));
  }

  public boolean isICalMode() {
    return this.ical;
  }

  /**
   * Check whether the input content is inside the current interval, i.e.
   * begins within the interval OR ends within the interval OR spans the interval.
   *
   * @param content the content to check
   * @return <code>true</code> if the content is in the interval
   */
  public boolean isInScheduleInterval(ILazyContentMapper<T> content) {
    if (content != null) {
      // Anniversary entries are checked by their recurring date and not by the absolute start and
      // end, which may lie in an earlier year.
      if (!content.getBoolean("anniversary")) {
        return CalendarNormalizer.isInInterval(getScheduleInterval(), getScheduleDate(),
          content.getCalendar("dateTimeStart"),
          content.getCalendar("dateTimeEnd"), DatenlaborSession.get().getLocale());
      } else {
        return CalendarNormalizer.isInIntervalAnniversary(getScheduleInterval(), getScheduleDate(),
          content.getCalendar("dateTimeStart"),
          content.getCalendar("dateTimeEnd"), DatenlaborSession.get().getLocale());
      }
    }
    // A null entry is never counted as inside the interval.
    return false;
  }

  @Override
  public List<ILazyContentMapper<T>> getLazyList() {
    if (this.scheduleContent == null) {
      load();
    }
    return this.scheduleContent;
  }

  public Iterator<ILazyContentMapper<T>> iterator() {
    return getLazyList().iterator();
  }

  public Iterator<ILazyContentMapper<T>> iterator(long first, long count) {
    if (this.scheduleContent == null) {
      load();
    }
    // The end index is capped at the list size, so a page that runs past the end returns only the
    // remaining entries. For example, first 20 and count 10 on 25 entries gives entries 20 to 24.
    int _last = (int) ((first + count) <= scheduleContent.size() ? first + count
      : scheduleContent.size());
    // A first value beyond the list size makes subList throw, and the long values are cast to int
    // without a range check.
    return scheduleContent.subList((int) first, _last).iterator();
  }

  /**
   * Here, the whole content is really loaded into memory.
   */
  private void load() {
    // The query is rebuilt on every load because the interval bounds come from the current
    // schedule date, interval and session locale.
    constructQuery();

    // create the schedule content
    scheduleContent = new ArrayList<ILazyContentMapper<T>>();
    // Every entry the select query returns is filtered again in memory, because the query keeps
    // all anniversary entries and, in iCal mode, every calendar-enabled entry regardless of date.
    for (ILazyContentMapper<T> lazy : super.getLazyList()) {
      // spanning some of the target dates defined in the schedule interval
      if (isInScheduleInterval(lazy)) {
        scheduleContent.add(lazy);
      }
    }
  }

  /**
   * Set mode, in which the main site is calendar (like on iCalendar
   * viewer). In this mode, the query selects all calendar-enabled entries.
   * Otherwise, the query is additionally restricted to the schedule interval.
   *
   * @param ical the iCal mode
   */
  public void setICalMode(boolean ical) {
    this.ical = ical;
  }

  /**
   * The date to which the input interval is counted.
   */
  public void setScheduleDate(Calendar date) {
    scheduleDate = date;
    // Clearing the cached list makes the next size, iterator or getLazyList call reload with the
    // new date.
    detach();
  }

  /**
   * The interval between two dates
   */
  public void setScheduleInterval(DateInterval interval) {
    this.interval = interval;
    // The cached list is cleared for the same reason as in setScheduleDate, so the old interval's
    // content is never returned.
    detach();
  }

  public long size() {
    if (this.scheduleContent == null) {
      load();
    }
    return this.scheduleContent.size();
  }
}
