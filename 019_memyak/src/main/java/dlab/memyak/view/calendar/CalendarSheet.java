/*
 * Supplies the weeks of a month view to a Wicket repeater. It asks the schedule content provider
 * for an interval of the month in full weeks and builds one CalendarWeek per week start inside it.
 * The week list is built lazily on the first size or iterator call and discarded on detach, so
 * each request rebuilds it from the provider's current interval.
 */
package dlab.memyak.view.calendar;

import dlab.memyak.document.schedule.ScheduleContent;
import dlab.memyak.view.schedule.ScheduleContentProvider;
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

public class CalendarSheet implements IDataProvider<CalendarWeek> {

	private static final long serialVersionUID = 1L;
	private ScheduleContentProvider<ScheduleContent> contentProvider;
	private List<CalendarWeek> rows;
	private CalendarEntryEditor calendarEntryEditor;

	public CalendarSheet(
			ScheduleContentProvider<ScheduleContent> contentProvider,
			CalendarEntryEditor calendarEntryEditor) {
		
		if (contentProvider == null) {
			throw new IllegalArgumentException("conten provider must not be null.");
		}
		
		this.contentProvider = contentProvider;
		this.contentProvider.setScheduleInterval(DateInterval.MONTH_IN_FULL_WEEKS);
		this.calendarEntryEditor = calendarEntryEditor;
	}
	
	private void buildCalendarWeeks() {

		Calendar _intervalStart = contentProvider.getIntervalStartDate();
		Calendar _intervalEnd = contentProvider.getIntervalEndDate();
		Calendar _currentDate = CalendarNormalizer.toLocalTime(
				_intervalStart,	
				_intervalStart.getTimeZone(), 
				DatenlaborSession.get().getLocale());

		rows = new ArrayList<CalendarWeek>();
		
		// Walks day by day and stops on the end day itself. A row is added on each day that
		// matches the calendar's first day of week: with Monday as first day and an interval
		// starting Monday the 1st, rows start on the 1st, 8th, 15th and so on.
		while (CalendarNormalizer.isDifferentDay(_currentDate, _intervalEnd)) {
			
			if (_currentDate.get(Calendar.DAY_OF_WEEK) == 
					_currentDate.getFirstDayOfWeek()) {
				rows.add(new CalendarWeek(_currentDate, 
						contentProvider, calendarEntryEditor));
			}
			
			_currentDate.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public void detach() {
		rows = null;
		contentProvider.detach();
	}

	/**
	 * Returns every week whatever first and count are, so the repeater always gets the whole
	 * sheet.
	 */
	@Override
	public Iterator<? extends CalendarWeek> iterator(long first, long count) {
		if (rows == null) {
			buildCalendarWeeks();
		}
		return rows.iterator();
	}

	@Override
	public IModel<CalendarWeek> model(CalendarWeek object) {
		return new Model<CalendarWeek>(object);
	}

	@Override
	public long size() {
		if (rows == null) {
			buildCalendarWeeks();
		}
		return rows.size();
	}
}
