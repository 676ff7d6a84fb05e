/*
 * Renders a month calendar of schedule content. A single ScheduleContentProvider holds the
 * schedule date and interval; a CalendarSheet built on it supplies CalendarWeek rows, and each row
 * supplies CalendarDay cells. A StructuralNavigator wraps the week repeater and receives every
 * content id, path, scope, workspace and query call the panel gets. The navigation links move the
 * provider's date by a month, or reset it to now, and then broadcast a RefreshAjaxTargetEvent over
 * the page. Clicking a day loads a new entry for that day into the CalendarEntryEditor. The date
 * also goes in and out as the generic parameter.
 */
package dlab.memyak.view.calendar;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.memyak.calendar.css.CalendarCssReference;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.document.schedule.ScheduleContent;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewPanel;
import dlab.memyak.view.schedule.ScheduleContentProvider;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.DateInterval;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.IndicatingAjaxEventBehavior;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.NavigationConfig;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * CalendarViewPanel shows a result set, matching a content path (see
 * {@link ContentPath}), in a calendar view.
 */
public class CalendarViewPanel extends ViewPanel {

	/**
	 * Recomputed on every render from the provider's current schedule date: the month label in the
	 * session locale, a space, then the year. It therefore follows month navigation without the
	 * label being replaced.
	 */
	private class CalendarTitleLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return new StringBuilder(String.valueOf(CalendarNormalizer.getMonthLabel(
					contentProvider.getScheduleDate(), DatenlaborSession.get().getLocale()))).append(" ")
					.append(contentProvider.getScheduleDate().get(Calendar.YEAR)).toString();
		}
	}

	/**
	 * Caption model for one weekday column, computed at render time from the schedule date's time
	 * zone and the session locale.
	 */
	private class DayOfWeekLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;
		private int dayOfWeek;

		public DayOfWeekLabelModel(final int dayOfWeek) {
			// A bad index fails here, when the panel is built, rather than later during rendering.
			if (dayOfWeek < 1 || dayOfWeek > 7) {
				throw new IllegalArgumentException("day must be a value from 1..7");
			}
			this.dayOfWeek = dayOfWeek;

		}

		@Override
		public String getObject() {
			return CalendarNormalizer.getDayOfWeekLabel(dayOfWeek, contentProvider.getScheduleDate().getTimeZone(),
					DatenlaborSession.get().getLocale());
		}
	}

	/**
	 * Concatenates the localized "todayLabel" resource, a space, and the current moment formatted
	 * in the session time zone and locale. A fresh Calendar is taken on each render, so the label
	 * stays current across Ajax updates.
	 */
	private class TodayLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			final StringBuilder _label = new StringBuilder(getString("todayLabel"));
			_label.append(" ");
			_label.append(CalendarFormatter.formatDate(
					Calendar.getInstance(),
					DatenlaborSession.get().getTimeZone(),
					DatenlaborSession.get().getLocale(),
					0));
			return _label.toString();
		}

	}

	private static final long serialVersionUID = 1L;

	/**
	 * One editor instance is added to the panel and also handed to the sheet, so every day cell
	 * and the day click behaviour work on the same editor.
	 */
	private CalendarEntryEditor calendarEntryEditor;
	private CalendarSheet calendarSheet;
	/**
	 * The single owner of the schedule date and interval. The title, captions, navigation links,
	 * generic parameter and sheet all read or change its state.
	 */
	private ScheduleContentProvider<ScheduleContent> contentProvider;
	private WebMarkupContainer dayOfWeekCaption;
	/**
	 * Assigned last in init; every delegating getter and setter below relies on it, and init runs
	 * in the constructor.
	 */
	private StructuralNavigator<ScheduleContent> structuralNavigator;

	public CalendarViewPanel(final String id) {
		super(id);
		init();
	}

	/**
	 * Builds the click behaviour for one day cell. When the behaviour is bound, it also gives the
	 * cell a pointer cursor. A click creates a new ScheduleContent whose start and end are both
	 * that day and makes it the editor's model object.
	 */
	private AjaxEventBehavior createCalendarDaySelector(final CalendarDay calendarDay) {
		return new IndicatingAjaxEventBehavior("onclick") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onBind() {

				getComponent().add(new AttributeModifier("style", "cursor:pointer;"));
				super.onBind();
			}

			@Override
			protected void onEvent(final AjaxRequestTarget target) {
				final ScheduleContent _scheduleContent = new ScheduleContent();
				_scheduleContent.setDateTimeStart(calendarDay.getDay());
				_scheduleContent.setDateTimeEnd(calendarDay.getDay());
				calendarEntryEditor.setModelObject(_scheduleContent);
				// The whole panel is repainted, not just the cell, because the editor is a sibling
				// of the grid rather than a child of the day.
				target.add(CalendarViewPanel.this);
			}
		};
	}

	/**
	 * Builds the previous, current and next month links, each with an access key from the
	 * application-wide NavigationConfig. After changing the date, each link broadcasts
	 * breadth-first from the page, so any listening component can add itself to the same Ajax
	 * target.
	 */
	private ActionPanel createCalendarNavigation(final String id) {
		final ActionPanel _calendarNavigation = new ActionPanel(id);

		AjaxActionLink _prev = new IndicatingAjaxActionLink(new StringResourceModel("prevMonth", this,
				null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				// Calendar.add carries into the year, so one month back from January 2024 gives
				// December 2023.
				contentProvider.getScheduleDate().add(Calendar.MONTH, -1);
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

		};
		_prev.setAccessKey(getNavigationConfig().getAccessKeyPrevious());
		_calendarNavigation.add(_prev);

		AjaxActionLink _current = new IndicatingAjaxActionLink(new StringResourceModel("currentMonth",
				this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				// Replaces the date with a new Calendar for now, in the session time zone and
				// locale, instead of shifting the existing one.
				contentProvider.setScheduleDate(Calendar.getInstance(DatenlaborSession.get().getTimeZone(),
						DatenlaborSession.get().getLocale()));
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

		};
		_current.setAccessKey(getNavigationConfig().getAccessKeyFirst());
		_calendarNavigation.add(_current);

		AjaxActionLink _next = new IndicatingAjaxActionLink(new StringResourceModel("nextMonth", this,
				null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				contentProvider.getScheduleDate().add(Calendar.MONTH, 1);
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

		};
		_next.setAccessKey(getNavigationConfig().getAccessKeyNext());
		_calendarNavigation.add(_next);

		return _calendarNavigation;
	}

	/**
	 * Returning null makes the column query branches in both setSearchQuery overloads a no-op.
	 */
	@Override
	public ColumnQueries getColumnQueries() {
		return null;
	}

	@Override
	public String getContentId() {
		return structuralNavigator.getContentId();
	}

	@Override
	public String getContentPath() {
		return structuralNavigator.getContentPath();
	}

	@Override
	public Scope getContentScope() {
		return structuralNavigator.getContentScope();
	}

	@Override
	public Scope getCurrentContentScope() {
		return structuralNavigator.getCurrentContentScope();
	}

	/**
	 * Paging does not apply, because the week view below shows every week on one page. This getter
	 * and getItemsPerPage return -1, and their setters ignore the values passed in.
	 */
	@Override
	public Integer getCurrentPage() {
		return -1;
	}

	@Override
	public Scope getDefaultContentScope() {
		return structuralNavigator.getDefaultContentScope();
	}

	/**
	 * Encodes the schedule date under the key "date" in yyyy.MM.dd form, for example 5 March 2024
	 * becomes 2024.03.05. setGenericParameter reads the same key and pattern back.
	 */
	@Override
	public String getGenericParameter() {
		return TextMessage.message("date", CalendarFormatter.format(contentProvider.getScheduleDate(),
				"yyyy.MM.dd"));
	}

	@Override
	public Integer getItemsPerPage() {
		return -1;
	}

	private NavigationConfig getNavigationConfig() {
		return DatenlaborApplication.get().getNavigationConfig();
	}

	public Calendar getScheduleDate() {
		return contentProvider.getScheduleDate();
	}

	public DateInterval getScheduleInterval() {
		return contentProvider.getScheduleInterval();
	}

	@Override
	public String getSearchQueryString() {
		return contentProvider.getSearchQueryString();
	}

	@Override
	public String getWorkspaceName() {
		return structuralNavigator.getWorkspaceName();
	}

	/**
	 * The provider must exist before the sheet, labels and week view that read it. The navigator
	 * is created last because it wraps the finished week view.
	 */
	private void init() {
		add(new HeaderCSSContribution(CalendarCssReference.INSTANCE));
		contentProvider = new ScheduleContentProvider<ScheduleContent>(ScheduleContent.class, false);

		add(calendarEntryEditor = new CalendarEntryEditor("calendarEntryEditor"));
		calendarSheet = new CalendarSheet(contentProvider, calendarEntryEditor);
		contentProvider.setScheduleInterval(DateInterval.MONTH_IN_FULL_WEEKS);

		add(new Label("calendarTitle", new CalendarTitleLabelModel()));
		add(createCalendarNavigation("calendarNavigation"));
		add(new Label("todayLabel", new TodayLabelModel()));

		add(dayOfWeekCaption = new WebMarkupContainer("dayOfWeekCaption"));
		dayOfWeekCaption.add(new Label("firstDayOfWeekCaption", new DayOfWeekLabelModel(1)));
		dayOfWeekCaption.add(new Label("secondDayOfWeekCaption", new DayOfWeekLabelModel(2)));
		dayOfWeekCaption.add(new Label("thirdDayOfWeekCaption", new DayOfWeekLabelModel(3)));
		dayOfWeekCaption.add(new Label("fourthDayOfWeekCaption", new DayOfWeekLabelModel(4)));
		dayOfWeekCaption.add(new Label("fifthDayOfWeekCaption", new DayOfWeekLabelModel(5)));
		dayOfWeekCaption.add(new Label("sixthDayOfWeekCaption", new DayOfWeekLabelModel(6)));
		dayOfWeekCaption.add(new Label("seventhDayOfWeekCaption", new DayOfWeekLabelModel(7)));

		// One row per week. Integer.MAX_VALUE items per page keeps all weeks of the interval on a
		// single page. Each row nests a second DataView that uses the CalendarWeek itself as its
		// data provider.
		DataView<CalendarWeek> _calendarWeeks = new DataView<CalendarWeek>("calendarWeek", calendarSheet,
				Integer.MAX_VALUE) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(final Item<CalendarWeek> item) {
				final CalendarWeek _week = item.getModelObject();
				DataView<CalendarDay> _calendarDay = new DataView<CalendarDay>("calendarDay", _week,
						Integer.MAX_VALUE) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void populateItem(final Item<CalendarDay> item) {
						item.add(createCalendarDaySelector(item.getModelObject()));
						// The CalendarDay is itself the cell's child component; it was created
						// with the id "dayOfMonth".
						item.add(item.getModelObject());
					}
				};
				// The week number comes from java.util.Calendar's own week rules for that week's
				// first-day Calendar.
				item.add(new Label("weekOfYear", String.valueOf(_week.getFirstDay().get(Calendar.WEEK_OF_YEAR))));
				item.add(_calendarDay);
			}
		};

		add(_calendarWeeks);

		// Ajax events from the navigator trigger the same page-wide refresh broadcast as the month
		// links. Structure changes come back through setContentPath, which in turn delegates to
		// the navigator.
		structuralNavigator = new StructuralNavigator<ScheduleContent>("repeatingViewNavigator", false,
				_calendarWeeks, contentProvider) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onAjaxEvent(final AjaxRequestTarget target) {
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

			@Override
			public void onStructureChange(final ContentPath contentPath) {
				CalendarViewPanel.this.setContentPath(contentPath);
			}
		};
		structuralNavigator.setQueryRequired(false);
		add(structuralNavigator);
	}

	@Override
	public void setContentId(final IContentId contentId) {
		structuralNavigator.setContentId(contentId);
	}

	@Override
	public void setContentId(final String contentId) {
		structuralNavigator.setContentId(contentId);
	}

	@Override
	public void setContentPath(final IContentPath contentPath) {
		structuralNavigator.setContentPath(contentPath);
	}

	@Override
	public void setContentPath(final String contentPath) {
		structuralNavigator.setContentPath(contentPath);
	}

	@Override
	public void setContentScope(final IModel<Scope> scope) {
		structuralNavigator.setContentScope(scope);
	}

	@Override
	public void setContentScope(final Scope scope) {
		structuralNavigator.setContentScope(scope);
	}

	@Override
	public void setCurrentPage(final Integer page) {

	}

	/**
	 * Only a present "date" entry changes the schedule date. A parse failure is swallowed and the
	 * previous date is kept. detach() runs in either case, so cached models are reloaded against
	 * the current date.
	 */
	@Override
	public void setGenericParameter(final String generic) {
		final TextMessageMap _map = TextMessage.parse(generic);
		if (_map.get("date") != null) {
			try {
				contentProvider.setScheduleDate(CalendarFormatter.parse((String) _map.get("date"), "yyyy.MM.dd"));
			} catch (Exception e) {
			}

		}
		detach();
	}

	@Override
	public void setItemsPerPage(final Integer items) {
	}

	public void setScheduleDate(final Calendar date) {
		contentProvider.setScheduleDate(date);
	}

	public void setScheduleInterval(final DateInterval interval) {
		contentProvider.setScheduleInterval(interval);
	}

	@Override
	public void setSearchQuery(final IModel<String> query) {
		// The query goes to the navigator; query.getObject() is evaluated only inside the column
		// query branch.
		structuralNavigator.setQuery(query);

		if (getColumnQueries() != null)
			getColumnQueries().setQuery(query.getObject());
	}

	@Override
	public void setSearchQuery(final String query) {
		structuralNavigator.setQuery(query);

		if (getColumnQueries() != null)
			getColumnQueries().setQuery(query);
	}

	@Override
	public void setWorkspaceName(final IWorkspaceName workspaceName) {
		// configureTemplateColumnQueries, an inherited method, is called only after the navigator
		// already holds the new workspace.
		structuralNavigator.setWorkspaceName(workspaceName);
		configureTemplateColumnQueries();
	}

	@Override
	public void setWorkspaceName(final String workspaceName) {
		structuralNavigator.setWorkspaceName(workspaceName);
		configureTemplateColumnQueries();
	}

}
