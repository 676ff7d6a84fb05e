/*
 * Lets a user edit a start and an end moment through separate date and time text fields, each
 * stored in one Calendar model. Each field is bound through a PropertyModel to a
 * TimeAndDateStartEnd object, whose getters split the Calendar into date and time values and whose
 * setters merge typed input back into it. The useDateOnly checkbox hides both time fields over
 * Ajax, and the anniversary checkbox is shown only in date-only mode. onConfigure reapplies
 * visibility and the required flags on every render, and two validators added to the outer form
 * check the order of the fields.
 */
package dlab.web.timedate;

import dlab.web.behaviors.PlaceholderText;
import dlab.web.label.SmartLabel;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.extensions.yui.calendar.DatePicker;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Holds no copies of the start and end values, so the Calendar objects in the two models are the
 * only state the fields read and write.
 */
public class TimeAndDateStartEndPanel extends Panel {

	/**
	 * Has no fields of its own and reaches the outer panel's models for every get and set, so the
	 * four separate instances created in init all act on the same data.
	 */
	public class TimeAndDateStartEnd implements Serializable {
		
		private static final long serialVersionUID = 1L;

		/**
		 * Copies the wall-clock fields, not the instant, from the session-zone Calendar into a
		 * default-zone Calendar. For example, 14:30 in a UTC session on a UTC+1 server becomes a
		 * Date that the field formats as 14:30, although the instant is an hour earlier.
		 */
		private Date toFieldTime(Calendar dateTime) {
			Calendar _timeCal = Calendar.getInstance(getLocale());
			_timeCal.set(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
			_timeCal.set(Calendar.HOUR_OF_DAY, dateTime.get(Calendar.HOUR_OF_DAY));
			_timeCal.set(Calendar.MINUTE, dateTime.get(Calendar.MINUTE));
			_timeCal.set(Calendar.SECOND, dateTime.get(Calendar.SECOND));
			_timeCal.set(Calendar.MILLISECOND, dateTime.get(Calendar.MILLISECOND));
			return _timeCal.getTime();
		}

		/**
		 * clear() resets every field, including the time, to zero, so the result is midnight on
		 * the parsed day until a caller copies a time onto it.
		 */
		private void setFieldDate(Calendar dateTime, Date date) {
			Calendar _dateCal = Calendar.getInstance(getLocale());
			_dateCal.setTime(date);
			dateTime.clear();
			dateTime.set(_dateCal.get(Calendar.YEAR), _dateCal.get(Calendar.MONTH), _dateCal.get(Calendar.DAY_OF_MONTH));
		}

		/**
		 * Returns the full date and time, but the dateEnd field formats it with a date-only
		 * pattern, so only the day is shown.
		 */
		public Date getDateEnd() {
			return (dateTimeEnd.getObject() != null) ? toFieldTime(dateTimeEnd.getObject()) : null;
		}

		public Date getDateStart() {
			return (dateTimeStart.getObject() != null) ? toFieldTime(dateTimeStart.getObject()) : null;
		}
		
		/**
		 * Midnight exactly, 00:00:00.000, counts as "no time" and yields null, so the time field
		 * shows empty. 00:00:01 would be shown.
		 */
		public Date getTimeEnd() {
			
			if (dateTimeEnd.getObject() == null) {
				return null;
			} else if (
				dateTimeEnd.getObject().get(Calendar.HOUR_OF_DAY) == 0 &&
				dateTimeEnd.getObject().get(Calendar.MINUTE) == 0 &&
				dateTimeEnd.getObject().get(Calendar.SECOND) == 0 &&
				dateTimeEnd.getObject().get(Calendar.MILLISECOND) == 0) 
			{
				return null;
			} else {
				return toFieldTime(dateTimeEnd.getObject());
			}
		}

		/**
		 * Applies the same midnight-means-empty rule as getTimeEnd, for the start model.
		 */
		public Date getTimeStart() {
			
			if (dateTimeStart.getObject() == null) {
				return null;
			} else if (
				dateTimeStart.getObject().get(Calendar.HOUR_OF_DAY) == 0 &&
				dateTimeStart.getObject().get(Calendar.MINUTE) == 0 &&
				dateTimeStart.getObject().get(Calendar.SECOND) == 0 &&
				dateTimeStart.getObject().get(Calendar.MILLISECOND) == 0) 
			{
				return null;
			} else {
				return toFieldTime(dateTimeStart.getObject());
			}
			
		}

		/**
		 * Builds a new session-zone Calendar instead of mutating the existing one, and keeps the
		 * old time of day so that editing only the date does not reset it.
		 */
		public void setDateEnd(Date dateEnd) {
			
			Calendar _dateTimeEnd = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), getLocale());
			
			if (dateEnd != null) {
				
				setFieldDate(_dateTimeEnd, dateEnd);
				
				// With no previous value, the new end stays at midnight, which getTimeEnd reports
				// as no time.
				if (TimeAndDateStartEndPanel.this.dateTimeEnd.getObject() != null) {
					_dateTimeEnd.set(Calendar.HOUR_OF_DAY, TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().get(Calendar.HOUR_OF_DAY));
					_dateTimeEnd.set(Calendar.MINUTE, TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().get(Calendar.MINUTE));
					_dateTimeEnd.set(Calendar.SECOND, TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().get(Calendar.SECOND));
					_dateTimeEnd.set(Calendar.MILLISECOND, TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().get(Calendar.MILLISECOND));
				}
				
				TimeAndDateStartEndPanel.this.dateTimeEnd.setObject(_dateTimeEnd);
				
			} else {
				// Clearing the date drops the whole value, and a later setTimeEnd in the same
				// submit then does nothing, because it needs an existing Calendar.
				TimeAndDateStartEndPanel.this.dateTimeEnd.setObject(null);
			}
		}

		/**
		 * Follows setDateEnd step for step for the start model. It must run before setTimeStart
		 * when the model starts empty, or the typed start time has no Calendar to land on.
		 */
		public void setDateStart(Date dateStart) {
			
			Calendar _dateTimeStart = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), getLocale());
			
			if (dateStart != null) {
				
				setFieldDate(_dateTimeStart, dateStart);
				
				if (TimeAndDateStartEndPanel.this.dateTimeStart.getObject() != null) {
					_dateTimeStart.set(Calendar.HOUR_OF_DAY, TimeAndDateStartEndPanel.this.dateTimeStart.getObject().get(Calendar.HOUR_OF_DAY));
					_dateTimeStart.set(Calendar.MINUTE, TimeAndDateStartEndPanel.this.dateTimeStart.getObject().get(Calendar.MINUTE));
					_dateTimeStart.set(Calendar.SECOND, TimeAndDateStartEndPanel.this.dateTimeStart.getObject().get(Calendar.SECOND));
					_dateTimeStart.set(Calendar.MILLISECOND, TimeAndDateStartEndPanel.this.dateTimeStart.getObject().get(Calendar.MILLISECOND));
				}
				
				TimeAndDateStartEndPanel.this.dateTimeStart.setObject(_dateTimeStart);
				
			} else {
				TimeAndDateStartEndPanel.this.dateTimeStart.setObject(null);
			}
		}

		/**
		 * Mutates the model's Calendar in place without calling setObject. If the end model is
		 * null, the typed time is discarded.
		 */
		public void setTimeEnd(Date timeEnd) {
			
			// An empty time field resets the end to midnight, which getTimeEnd later reads back as
			// null.
			if (timeEnd == null && TimeAndDateStartEndPanel.this.dateTimeEnd.getObject() != null) {
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.HOUR_OF_DAY, 0);
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.MINUTE, 0);
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.SECOND, 0);
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.MILLISECOND, 0);
			} else if (timeEnd != null && TimeAndDateStartEndPanel.this.dateTimeEnd.getObject() != null) {
				// The time is read in the default time zone the field parses in, so that hour and
				// minute match what the user typed.
				Calendar _timeCal = Calendar.getInstance(getLocale());
				_timeCal.setTime(timeEnd);
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.HOUR_OF_DAY, _timeCal.get(Calendar.HOUR_OF_DAY));
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.MINUTE, _timeCal.get(Calendar.MINUTE));
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.SECOND, _timeCal.get(Calendar.SECOND));
				TimeAndDateStartEndPanel.this.dateTimeEnd.getObject().set(Calendar.MILLISECOND, _timeCal.get(Calendar.MILLISECOND));
			}
		}

		/**
		 * Works like setTimeEnd for the start. For example, with a start of 09:15 and 17:45 typed,
		 * the hour becomes 17 and the minute 45 while the day stays unchanged.
		 */
		public void setTimeStart(Date timeStart) {
			
			if (timeStart == null && TimeAndDateStartEndPanel.this.dateTimeStart.getObject() != null) {
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.HOUR_OF_DAY, 0);
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.MINUTE, 0);
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.SECOND, 0);
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.MILLISECOND, 0);
			} else if (timeStart != null && TimeAndDateStartEndPanel.this.dateTimeStart.getObject() != null) {
				Calendar _timeCal = Calendar.getInstance(getLocale());
				_timeCal.setTime(timeStart);
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.HOUR_OF_DAY, _timeCal.get(Calendar.HOUR_OF_DAY));
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.MINUTE, _timeCal.get(Calendar.MINUTE));
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.SECOND, _timeCal.get(Calendar.SECOND));
				TimeAndDateStartEndPanel.this.dateTimeStart.getObject().set(Calendar.MILLISECOND, _timeCal.get(Calendar.MILLISECOND));
			}
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Owned by the caller. The setters here either replace its object or mutate it in place, and a
	 * null object means no start is set.
	 */
	private IModel<Calendar> dateTimeStart;
	
	private DateTextField dateStart;

	private SmartLabel dateStartLabel;
	
	private WebMarkupContainer timeStartWrapper;

	private DateTextField timeStart;

	private SmartLabel timeStartLabel;

	private DateTextField dateEnd;

	private SmartLabel dateEndLabel;

	private WebMarkupContainer timeEndWrapper;

	private DateTextField timeEnd;

	private SmartLabel timeEndLabel;
	
	/**
	 * Read only in onConfigure, so a change applies to all four fields at the next configure pass,
	 * not immediately.
	 */
	private boolean inputRequired = false;
	
	private IModel<Calendar> dateTimeEnd;

	/**
	 * Dereferenced unboxed in onConfigure and in the checkbox handler, so both the model and its
	 * object must be non-null.
	 */
	private IModel<Boolean> useDateOnly;

	private WebMarkupContainer anniversaryWrapper;

	private AjaxCheckBox anniversaryCheckBox;

	/**
	 * Null when built through the constructor without an anniversary model. onConfigure and the
	 * checkbox handler check for that before using it.
	 */
	private IModel<Boolean> anniversary;

	private SmartLabel anniversaryLabel;

	/**
	 * Meant to represent a start and end date/time combination.
	 * Displays a date/time picker widget. 
	 * Guaranties that the end date/time validates to be after
	 * the start date/time.
	 *  
	 * @param id Panel id.
	 * @param dateTimeStart Start date/time model.
	 * @param dateTimeEnd End date/time model.
	 * @param useDateOnly This flag will cause the if time
	 * grid to be invisible so that only dates can be entered.
	 * @param containingForm This panel is going to add any 
	 * error messages to the referring form in order to
	 * communicate validation errors.
	 */
	public TimeAndDateStartEndPanel(String id, IModel<Calendar> dateTimeStart, IModel<Calendar> dateTimeEnd, IModel<Boolean> useDateOnly, Form<?> containingForm) {
		super(id);
		
		// Both Calendar models are required because every getter and setter of TimeAndDateStartEnd
		// calls getObject on them.
		if (dateTimeStart == null) {
			throw new IllegalArgumentException("Date/Time start model must not be null.");
		} else if (dateTimeEnd == null) {
			throw new IllegalArgumentException("Date/Time end model must not be null.");
		}
		
		this.dateTimeStart 			= dateTimeStart;
		this.dateTimeEnd			= dateTimeEnd;
		this.useDateOnly			= useDateOnly;
		
		// Must run after the fields are assigned, because the checkbox handler and the property
		// models capture them.
		init(containingForm);
	}
	
	/**
	 * Meant to represent a start and end date/time combination.
	 * Displays a date/time picker widget. 
	 * Guaranties that the end date/time validates to be after
	 * the start date/time.
	 *  
	 * @param id Panel id.
	 * @param dateTimeStart Start date/time model.
	 * @param dateTimeEnd End date/time model.
	 * @param useDateOnly This flag will cause the if time
	 * grid to be invisible so that only dates can be entered.
	 * @param anniversary Anniversary model; if null, the anniversary 
	 * widget is invisible. 
	 * @param containingForm This panel is going to add any 
	 * error messages to the referring form in order to
	 * communicate validation errors.
	 */
	public TimeAndDateStartEndPanel(String id, IModel<Calendar> dateTimeStart, IModel<Calendar> dateTimeEnd, IModel<Boolean> useDateOnly, IModel<Boolean> anniversary, Form<?> containingForm) {
		super(id);
		
		if (dateTimeStart == null) {
			throw new IllegalArgumentException("Date/Time start model must not be null.");
		} else if (dateTimeEnd == null) {
			throw new IllegalArgumentException("Date/Time end model must not be null.");
		}
		
		this.dateTimeStart 			= dateTimeStart;
		this.dateTimeEnd			= dateTimeEnd;
		this.useDateOnly			= useDateOnly;
		// May be null. In that case onConfigure keeps the anniversary wrapper hidden.
		this.anniversary			= anniversary;
		
		init(containingForm);
	}

	/**
	 * Builds every child component and registers the order validators on the containing form, so
	 * it runs exactly once per panel from either constructor.
	 */
	private void init(Form<?> containingForm) {
		
		AjaxCheckBox _useDateOnly = new AjaxCheckBox("useDateOnly", useDateOnly) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				
				// Checking date-only hides the time fields and unchecking shows them.
				// setVisibilityAllowed is used, so the wrappers' placeholder tags stay in the page
				// for Ajax replacement.
				boolean _timeVisibility = !this.getModelObject();
				
				timeStartWrapper.setVisibilityAllowed(_timeVisibility);
				timeEndWrapper.setVisibilityAllowed(_timeVisibility);
				
				// The target can be null when the update arrives without Ajax, and then only the
				// component state changes.
				if (target != null) {
					target.add(timeStartWrapper);
					target.add(timeEndWrapper);
				}
				
				if (anniversary != null) {
					
					anniversaryWrapper.setVisibilityAllowed(this.getModelObject());
					
					if (target != null) {
						target.add(anniversaryWrapper);
					}
					
					// Leaving date-only mode forces the anniversary flag to false, so a hidden
					// anniversary value is never kept.
					if (!this.getModelObject()) {
						anniversary.setObject(false);
					}
				}
			}
		};

		// Writes the generated markup id into the id attribute so the label's for attribute below
		// points at this checkbox.
		_useDateOnly.add(new AttributeModifier("id", _useDateOnly.getMarkupId()));

		add(_useDateOnly);
		
		SmartLabel _useDateOnlyLabel = new SmartLabel("useDateOnlyLabel", new StringResourceModel("useDateOnlyLabel", this, null), _useDateOnly);

		add(_useDateOnlyLabel);
		
		_useDateOnlyLabel.setHintIndicatorVisible(false);
		_useDateOnlyLabel.add(new AttributeModifier("for", _useDateOnly.getMarkupId()));
		
		/* Anniversary stuff is only shown if anniversary model has been set. */ 
		anniversaryWrapper = new WebMarkupContainer("anniversaryWrapper");
		// Needed so the hidden wrapper still renders a placeholder that Ajax can replace when the
		// wrapper becomes visible.
		anniversaryWrapper.setOutputMarkupPlaceholderTag(true);
		
		add(anniversaryWrapper);
		
		// Bound to the anniversary model even when it is null. onConfigure then keeps the wrapper
		// hidden, so the checkbox is never used.
		anniversaryCheckBox = new AjaxCheckBox("anniversary", anniversary) {

			private static final long serialVersionUID = 1L;

			// Empty on purpose: the AjaxCheckBox already pushes the value into the model, and
			// nothing else depends on it.
			@Override
			protected void onUpdate(AjaxRequestTarget target) {}
			
		};

		anniversaryCheckBox.add(new AttributeModifier("id", anniversaryCheckBox.getMarkupId()));

		anniversaryWrapper.add(anniversaryCheckBox);
		
		anniversaryLabel = new SmartLabel("anniversaryLabel", new StringResourceModel("anniversaryLabel", this, null), anniversaryCheckBox);

		anniversaryWrapper.add(anniversaryLabel);
		
		anniversaryLabel.setHintIndicatorVisible(false);
		anniversaryLabel.add(new AttributeModifier("for", anniversaryCheckBox.getMarkupId()));
		
		/*
		 * Build up panel
		 */
		dateStart = new DateTextField(
			"dateStart", 
			new PropertyModel<Date>(new TimeAndDateStartEnd(), "dateStart"), 
			ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
		
		dateStart.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
		
		// dateStart is added before timeStartWrapper, and dateEnd before timeEndWrapper, so each
		// date field comes before its time field in the component tree.
		add(dateStart);

		dateStart.add(new DatePicker() {
			
			private static final long serialVersionUID = 1L;

			// Lets the picker jump by month and year, so distant dates need no repeated paging.
			protected boolean enableMonthYearSelection() {
				return true;
			}
		});
		
		dateStartLabel = new SmartLabel("dateStartLabel", new StringResourceModel("dateStartLabel", this, null), dateStart);
		
		add(dateStartLabel);
		
		dateStartLabel.setHintIndicatorVisible(false);
		
		timeStartWrapper = new WebMarkupContainer("timeStartWrapper");
		// Lets onUpdate re-render this wrapper over Ajax after it was hidden.
		timeStartWrapper.setOutputMarkupPlaceholderTag(true);
		
		add(timeStartWrapper);
		
		// Parsed with a time-only pattern. The resulting Date's hour and minute are what
		// setTimeStart copies onto the start Calendar.
		timeStart = new DateTextField(
			"timeStart", 
			new PropertyModel<Date>(new TimeAndDateStartEnd(), "timeStart"), 
			ConverterPatterns.getTimePattern(DatenlaborSession.get().getLocale()));
		
		timeStart.add(new PlaceholderText(ConverterPatterns.getTimePlaceholderPattern(DatenlaborSession.get().getLocale())));
		
		timeStartWrapper.add(timeStart);

		timeStartLabel = new SmartLabel("timeStartLabel", new StringResourceModel("timeStartLabel", this, null), timeStart);
		
		timeStartWrapper.add(timeStartLabel);
		
		timeStartLabel.setHintIndicatorVisible(false);
		
		dateEnd = new DateTextField(
			"dateEnd", 
			new PropertyModel<Date>(new TimeAndDateStartEnd(), "dateEnd"),
			ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
		
		dateEnd.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
		
		add(dateEnd);
		
		dateEnd.add(new DatePicker() {
			
			private static final long serialVersionUID = 1L;

			protected boolean enableMonthYearSelection() {
				return true;
			}
		});
		
		dateEndLabel = new SmartLabel("dateEndLabel", new StringResourceModel("dateEndLabel", this, null), dateEnd);
		
		add(dateEndLabel);
		
		dateEndLabel.setHintIndicatorVisible(false);
		// Keeps a placeholder for the end-date label so it can be targeted by Ajax even while
		// hidden.
		dateEndLabel.setOutputMarkupPlaceholderTag(true);
		
		timeEndWrapper = new WebMarkupContainer("timeEndWrapper");
		timeEndWrapper.setOutputMarkupPlaceholderTag(true);
		
		add(timeEndWrapper);
		
		timeEnd = new DateTextField(
			"timeEnd", 
			new PropertyModel<Date>(new TimeAndDateStartEnd(), "timeEnd"),
			ConverterPatterns.getTimePattern(DatenlaborSession.get().getLocale()));
		
		timeEnd.add(new PlaceholderText(ConverterPatterns.getTimePlaceholderPattern(DatenlaborSession.get().getLocale())));
		
		timeEndWrapper.add(timeEnd);
		
		timeEndLabel = new SmartLabel("timeEndLabel", new StringResourceModel("timeEndLabel", this, null), timeEnd);

		timeEndWrapper.add(timeEndLabel);

		timeEndLabel.setHintIndicatorVisible(false);
		
		// Both validators receive the field components rather than the models, so they check
		// submitted input before any setter above runs.
		containingForm.add(new DateOrderValidator(dateStart, dateEnd));
		containingForm.add(new TimeAndDateOrderValidator(dateStart, timeStart, dateEnd, timeEnd));
		
	}
	
	/**
	 * Takes effect only through onConfigure, which passes it to all four fields.
	 */
	public boolean isInputRequired() {
		return inputRequired;
	}

	/**
	 * Runs before each render, so visibility and the required flags follow the current models even
	 * without an Ajax update.
	 */
	@Override
	protected void onConfigure() {
		
		if (anniversary == null) {
			
			anniversaryWrapper.setVisibilityAllowed(false);
			
		} else {
			
			anniversaryWrapper.setVisibilityAllowed(useDateOnly.getObject());
		}
		
		// The time fields are marked required too. When they are hidden in date-only mode, the
		// form does not process them.
		dateStart.setRequired(isInputRequired());
		timeStart.setRequired(isInputRequired());
		dateEnd.setRequired(isInputRequired());
		timeEnd.setRequired(isInputRequired());
		
		// Repeats the checkbox handler's visibility rule so a page rendered fresh matches the
		// model.
		if (useDateOnly.getObject()) {
			
			timeStartWrapper.setVisibilityAllowed(false);
			timeEndWrapper.setVisibilityAllowed(false);
			
		} else {
			
			timeStartWrapper.setVisibilityAllowed(true);
			timeEndWrapper.setVisibilityAllowed(true);
			
		}
		
		// Called last so the parent's configure logic sees the visibility settings already
		// applied.
		super.onConfigure();
	}
	
	/**
	 * Replaces the label's model, so a caller-supplied IModel can change the text on each render.
	 */
	public void setDateEndLabel(IModel<String> label) {
		dateEndLabel.setLabel(label);
	}
	
	/**
	 * Wraps a fixed text in a Model, so the label stays the same until this setter is called
	 * again.
	 */
	public void setDateEndLabel(String label) {
		dateEndLabel.setLabel(new Model<String>(label));
	}
	
	public void setDateStartLabel(IModel<String> label) {
		dateStartLabel.setLabel(label);
	}
	
	public void setDateStartLabel(String label) {
		dateStartLabel.setLabel(new Model<String>(label));
	}
	
	/**
	 * Only stores the flag. The fields pick it up at the next onConfigure.
	 */
	public void setInputRequired(boolean inputRequired) {
		this.inputRequired = inputRequired;
	}
	
	/**
	 * Changes the text of the end-time label, as the other label setters do for their fields.
	 */
	public void setTimeEndLabel(IModel<String> label) {
		timeEndLabel.setLabel(label);
	}
	
	public void setTimeEndLabel(String label) {
		timeEndLabel.setLabel(new Model<String>(label));
	}
	
	/**
	 * Affects only the label's text, not the required flags or visibility of the start-time field.
	 */
	public void setTimeStartLabel(IModel<String> label) {
		timeStartLabel.setLabel(label);
	}
	
	public void setTimeStartLabel(String label) {
		timeStartLabel.setLabel(new Model<String>(label));
	}

}
