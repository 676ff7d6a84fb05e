/*
 * Supplies the day cells of one calendar week as a Wicket data provider. The days are built lazily
 * on the first size or iterator call and cached until detach() clears them. detach() also detaches
 * the shared content provider, so the next render rebuilds the days against fresh data. The paging
 * arguments are ignored, so every day is returned at once.
 */
package dlab.memyak.view.calendar;

import dlab.memyak.document.schedule.ScheduleContent;
import dlab.memyak.view.schedule.ScheduleContentProvider;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.DateInterval;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class CalendarWeek implements IDataProvider<CalendarDay> {

	private static final long serialVersionUID = 1L;
	private Calendar firstDayOfWeek;
	private List<CalendarDay> week;
	private ScheduleContentProvider<ScheduleContent> contentProvider;
	private CalendarEntryEditor calendarEntryEditor;

	public CalendarWeek(final Calendar firstDayOfWeek, final ScheduleContentProvider<ScheduleContent> contentProvider,
			final CalendarEntryEditor calendarEntryEditor) {
		Arg.notNull(firstDayOfWeek, "firstDayOfWeek");
		// The editor is not checked; it is passed unchanged to every CalendarDay.
		Arg.notNull(contentProvider, "contentProvider");

		this.firstDayOfWeek = CalendarNormalizer.toLocalTime(firstDayOfWeek, firstDayOfWeek.getTimeZone(),
				DatenlaborSession.get().getLocale());
		this.contentProvider = contentProvider;
		this.calendarEntryEditor = calendarEntryEditor;
	}

	/**
	 * Starts at the first day and adds one CalendarDay per date for as long as the current date
	 * differs from the week interval's end day. The end day itself is therefore never included,
	 * and the list is empty if the first day already equals it.
	 */
	private void buildCalendarDays() {
		final Calendar _intervalEnd = CalendarNormalizer.getIntervalEndDate(DateInterval.WEEK, firstDayOfWeek,
				DatenlaborSession.get().getLocale());
		final Calendar _currentDate = CalendarNormalizer.toLocalTime(firstDayOfWeek, firstDayOfWeek.getTimeZone(),
				DatenlaborSession.get().getLocale());
		week = new ArrayList<CalendarDay>();
		while (CalendarNormalizer.isDifferentDay(_currentDate, _intervalEnd)) {
			week.add(new CalendarDay("dayOfMonth", _currentDate, contentProvider, calendarEntryEditor));
			_currentDate.add(Calendar.DATE, 1);
		}
	}

	@Override
	public void detach() {
		week = null;
		contentProvider.detach();
	}

	public Calendar getFirstDay() {
		return firstDayOfWeek;
	}

	/**
	 * first and count are ignored, so the whole week is always returned.
	 */
	public Iterator<? extends CalendarDay> iterator(final long first, final long count) {
		if (week == null)
			buildCalendarDays();
		return week.iterator();
	}

	@Override
	public IModel<CalendarDay> model(final CalendarDay object) {
		return new Model<CalendarDay>(object);
	}

	public long size() {
		if (week == null)
			buildCalendarDays();
		return week.size();
	}
}
