package dlab.web.timedate;

import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * The TimeAndDateIntervalLabel fulfills label representation with considering
 * different parameters like time and date specific visibility and format
 * settings and visibility of a differential interval. So it can return a
 * label like this: "04.12.2012, 19:20 (16 days ago)".
 * 
 */
public class TimeAndDateIntervalLabel extends Label {

	/** 
	 * A boundary for displaying the time interval string as days or months,
	 * e.g. days up to this value and months afterwards. 
	 **/
	public final static long DAYS_DISPLAY_BOUNDARY = 2;
	

	/**
	 * Inner model that rebuilds the text on every read from the label's current settings and the
	 * session's time zone and locale, so later setter calls show on the next render.
	 */
	private class TimeAndDateLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		/**
		 * the time and date the label displays.
		 */
		private IModel<Calendar> calendar;

		/**
		 * Instantiates a new time and date label model.
		 * 
		 * @param calendar
		 *            the time and date the label displays.
		 */
		public TimeAndDateLabelModel(Calendar calendar) {
			this.calendar = new Model<Calendar>(calendar);
		}

		/**
		 * Instantiates a new time and date label model.
		 * 
		 * @param calendar
		 *            the time and date the label displays.
		 */
		public TimeAndDateLabelModel(IModel<Calendar> calendar) {
			this.calendar = calendar;
		}

		@Override
		public String getObject() {
			// A missing calendar model or value renders as null instead of an empty string.
			if (calendar == null || calendar.getObject() == null) {
				return null;
			}
			// use the patterns, if any of them is set
			if (datePattern != null || timePattern != null) {
				// isDateAndIntervalVisible() is called after isDateVisible() and
				// isIntervalVisible() in these argument lists, so the values it forces take effect
				// only on the following render.
				return CalendarFormatter
						.format(calendar.getObject(),
								DatenlaborSession.get().getTimeZone(),
								DatenlaborSession.get().getLocale(),
								getTimeAndDatePrefix(), isDateVisible(),
								isTimeVisible(), isIntervalVisible(),
								isDateAndIntervalVisible(), isDaysInterval(),
								isTimeOnlyVisibleForToday(), getDatePattern(),
								getTimePattern());
			}
			// otherwise use the format styles
			return CalendarFormatter.format(calendar.getObject(),
					DatenlaborSession.get().getTimeZone(), DatenlaborSession
							.get().getLocale(), getTimeAndDatePrefix(),
					isDateVisible(), isTimeVisible(), isIntervalVisible(),
					isDateAndIntervalVisible(), isDaysInterval(),
					isTimeOnlyVisibleForToday(), getDateFormat(),
					getTimeFormat());
		}
	}

	private static final long serialVersionUID = 1L;

	/** Predefined format of the date. The pattern can be changed later **/
	private int dateFormat = DateFormat.SHORT;

	/** Is the date visible? */
	private boolean dateVisible = true;

	/** Is the interval expressed in days, otherwise in months? */
	private boolean daysInterval = true;

	/** Is the time interval visible? */
	private boolean intervalVisible = true;

	/**
	 * the prefix of the time and date label
	 */
	private IntervalFormatter.TimeAndDatePrefix timeAndDatePrefix = null;

	/** Display the time only for today's dates? */
	private boolean todayTime = true;

	/** Predefined format of the time. The pattern can be changed later **/
	private int timeFormat = DateFormat.SHORT;
	
	/** Is the time visible? */
	private boolean timeVisible = true;
	
	private String datePattern;
	private String timePattern;
	private boolean dateAndIntervalVisible;

	/**
	 * Instantiates a new time and date label.
	 * 
	 * @param id
	 *            the wicket ID
	 * @param calendar
	 *            the time and date.
	 */
	public TimeAndDateIntervalLabel(String id, Calendar calendar) {
		super(id);
		setDefaultModel(new TimeAndDateLabelModel(calendar));
		// A placeholder tag is written even when the label is hidden, so it can be shown again
		// through an Ajax update.
		setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * Instantiates a new time and date label.
	 * 
	 * @param id
	 *            the wicket ID
	 * @param calendar
	 *            the time and date model.
	 */
	public TimeAndDateIntervalLabel(String id, IModel<Calendar> calendar) {
		super(id);
		setDefaultModel(new TimeAndDateLabelModel(calendar));
		setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * a format setting for the date portion
	 * 
	 * @return
	 */
	public int getDateFormat() {
		return dateFormat;
	}

	/**
	 * Get the label string that this component will render. This is a
	 * convenience method for utility classes or unit tests that need to test
	 * the output of the label component.
	 * 
	 * @return The rendered string
	 */
	public String getLabelString() {
		return getModelObject();
	}

	/**
	 * Delivers model object as String
	 */
	private String getModelObject() {
		// The default model is always a TimeAndDateLabelModel built by the constructors, so this
		// cast holds unless setDefaultModel is called with another model.
		return (String) getDefaultModelObject();
	}

	/**
	 * the prefix of the time and date label
	 * 
	 * @return
	 */
	public IntervalFormatter.TimeAndDatePrefix getTimeAndDatePrefix() {
		// A null prefix, whether never set or set to null, is replaced by NO_PREFIX and stored on
		// first read.
		if (timeAndDatePrefix == null) {
			timeAndDatePrefix = IntervalFormatter.TimeAndDatePrefix.NO_PREFIX;
		}
		return timeAndDatePrefix;
	}

	/**
	 * a format setting for the time portion
	 * @return
	 */
	public int getTimeFormat() {
		return timeFormat;
	}

	/**
	 * haves the date part and the interval part to be allways visible
	 * @return
	 */
	public boolean isDateAndIntervalVisible() {

		// This getter also forces dateVisible and intervalVisible back to true, so calls to
		// setDateVisible(false) or setIntervalVisible(false) made after enabling this flag are
		// overridden on the next render.
		if (dateAndIntervalVisible) {
			dateVisible = true;
			intervalVisible = true;
		}


		return dateAndIntervalVisible;
	}

	/**
	 * is the date part visible?
	 * 
	 * @return
	 */
	public boolean isDateVisible() {
		return dateVisible;
	}

	/**
	 * is the interval part to be expressed in days, otherwise in months
	 * 
	 * @return
	 */
	public boolean isDaysInterval() {
		return daysInterval;
	}

	/**
	 * is the interval part visible?
	 * 
	 * @return
	 */
	public boolean isIntervalVisible() {
		return intervalVisible;
	}

	/**
	 * is the time visible only for dates of the current day
	 * @return
	 */
	public boolean isTimeOnlyVisibleForToday() {
		return todayTime;
	}

	/**
	 * is the time part visible?
	 * @return
	 */
	public boolean isTimeVisible() {
		return timeVisible;
	}

	/**
	 * have the date part and the interval part to be allways visible
	 */
	public void setDateAndIntervalVisible(boolean dateAlwaysVisible) {
		// Turning the flag off later leaves dateVisible and intervalVisible at true; they must be
		// reset separately.
		this.dateAndIntervalVisible = dateAlwaysVisible;

		if (this.dateAndIntervalVisible) {
			dateVisible = true;
			intervalVisible = true;
		}

	}

	/**
	 * a format setting for the date portion
	 * 
	 * @param dateFormat
	 */
	public void setDateFormat(int dateFormat) {
		// sets the SimpleDateFormat pattern to null and so overrides it
		datePattern = null;

		this.dateFormat = dateFormat;
	}

	/**
	 * is the date part visible?
	 * 
	 * @param dateVisible
	 */
	public void setDateVisible(boolean dateVisible) {
		this.dateVisible = dateVisible;
	}

	/**
	 * is the date interval part expressed in days, otherwise months?
	 * 
	 * @param daysInterval
	 */
	public void setDaysInterval(boolean daysInterval) {
		this.daysInterval = daysInterval;
	}

	/**
	 * is the interval part visible?
	 * 
	 * @param intervalVisible
	 */
	public void setIntervalVisible(boolean intervalVisible) {
		this.intervalVisible = intervalVisible;
	}

	/**
	 * the prefix of the time and date label
	 * 
	 * @param timeAndDatePrefix
	 */
	public void setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix timeAndDatePrefix) {
		this.timeAndDatePrefix = timeAndDatePrefix;
	}

	/**
	 * a format setting for the time portion
	 * @param timeFormat
	 */
	public void setTimeFormat(int timeFormat) {
		// sets the SimpleDateFormat pattern to null and so overrides it
		timePattern = null;

		this.timeFormat = timeFormat;
	}

	/**
	 * the time is only visible for dates of the current day
	 * @param todayTime
	 */
	public void setTimeOnlyVisibleForToday(boolean todayTime) {
		this.todayTime = todayTime;
	}

	/**
	 * is the time part visible?
	 * @param timeVisible
	 */
	public void setTimeVisible(boolean timeVisible) {
		this.timeVisible = timeVisible;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimePattern() {
		return timePattern;
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}
	
}
