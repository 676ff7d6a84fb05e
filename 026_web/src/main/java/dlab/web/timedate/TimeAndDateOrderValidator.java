/*
 * Form-level check over start and end date and time fields: once either date is filled in, both
 * time fields become required, and when both dates are equal a start time later than the end time
 * is rejected. The constructor fixes the order start date, start time, end date, end time, which
 * validate reads back by index; each failure is reported against a time field with a message key.
 */
package dlab.web.timedate;

import java.util.Date;

import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;

/**
 * Validates that start and end time are given and, on the same day, that the
 * start time is not after the end time.
 * 
 */
public class TimeAndDateOrderValidator extends AbstractFormValidator {

	private static final long serialVersionUID = 1L;

	private final FormComponent<?>[] components;

	/**
	 * Construct.
	 * 
	 * @param startDate
	 *            date for the start
	 * @param startTime
	 *            time for the start
	 * @param endDate
	 *            date for the end
	 * @param endTime
	 *            time for the end
	 */
	public TimeAndDateOrderValidator(DateTextField startDate,
			DateTextField startTime, DateTextField endDate,
			DateTextField endTime) {
		if (startDate == null) {
			throw new IllegalArgumentException(
					"startDate argument cannot be null");
		}
		if (startTime == null) {
			throw new IllegalArgumentException(
					"startTime argument cannot be null");
		}
		if (endDate == null) {
			throw new IllegalArgumentException(
					"endDate argument cannot be null");
		}
		if (endTime == null) {
			throw new IllegalArgumentException(
					"endTime argument cannot be null");
		}
		// validate depends on this positional order; reordering the array would swap which fields
		// are required or compared.
		this.components = new FormComponent[] { startDate, startTime, endDate,
				endTime };
	}

	public FormComponent<?>[] getDependentFormComponents() {
		return components;
	}

	public void validate(Form<?> form) {
        final FormComponent<?> _startDateComponent = getDependentFormComponents()[0];
        final FormComponent<?> _startTimeComponent = getDependentFormComponents()[1];
        final FormComponent<?> _endDateComponent = getDependentFormComponents()[2];
        final FormComponent<?> _endTimeComponent = getDependentFormComponents()[3];
        
        final Date _startDate = (Date)_startDateComponent.getConvertedInput();
        final Date _startTime = (Date)_startTimeComponent.getConvertedInput();
        final Date _endDate = (Date)_endDateComponent.getConvertedInput();
        final Date _endTime = (Date)_endTimeComponent.getConvertedInput();
       

        // A single date on either side is enough to require the start time; with both dates null
        // no time is required. A field whose visibility is not allowed is skipped.
        if(_endDate != null  || _startDate != null) {        
            if (_startTime == null && _startTimeComponent.isVisibilityAllowed()) {
				error(_startTimeComponent, "timeStart.Required");
			}
        }
        // Same trigger as above for the end time, checked separately so both errors can be raised
        // in one pass.
        if(_endDate != null  || _startDate != null) {  
		    if (_endTimeComponent.isVisibilityAllowed() && _endTime == null) {
				error(_endTimeComponent, "timeEnd.Required");
			}
        }
         // Dates match only when their converted values are identical to the millisecond. With
         // equal dates, a start time of 14:00 and an end of 09:00 give a positive difference and
         // flag the end time, while equal times pass. Differing dates, any field whose visibility
         // is not allowed, or a missing time skips this rule.
         if (_startDate != null && _endDate != null && _startDate.getTime()-_endDate.getTime() == 0 && _startDateComponent.isVisibilityAllowed() && _startTimeComponent.isVisibilityAllowed() && _endDateComponent.isVisibilityAllowed() && _endTimeComponent.isVisibilityAllowed() && _startTime != null && _endTime!=null && _startTime.getTime()-_endTime.getTime() > 0 ) {
            error(_endTimeComponent, "endTimeBeforeStartTime");
        }
    }
}
