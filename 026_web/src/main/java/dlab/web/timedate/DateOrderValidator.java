/*
 * Form-level check over a start and an end date field: a date given on one side makes the other
 * required, and a start later than the end is rejected. The constructor fixes the component order
 * that validate reads back by index, and each error is reported against a field using a message
 * key.
 */
package dlab.web.timedate;

import java.util.Date;

import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;

/**
 * Validates whether start date is before the end date.
 * 
 */
public class DateOrderValidator extends AbstractFormValidator {

	private static final long serialVersionUID = 1L;

	private final FormComponent<?>[] components;

	/**
	 * Construct.
	 * 
	 * @param startDate
	 *            date for the start
	 * @param endDate
	 *            date for the end
	 */
	public DateOrderValidator(DateTextField startDate, DateTextField endDate) {
		if (startDate == null) {
			throw new IllegalArgumentException(
					"startDate argument cannot be null");
		}
		if (endDate == null) {
			throw new IllegalArgumentException(
					"endDate argument cannot be null");
		}
		// Index 0 must stay the start field and index 1 the end field, because validate reads them
		// by position.
		this.components = new FormComponent[] { startDate, endDate };
	}

	public FormComponent<?>[] getDependentFormComponents() {
		return components;
	}

	public void validate(Form<?> form) {
        final FormComponent<?> _startDateComponent = getDependentFormComponents()[0];
        final FormComponent<?> _endDateComponent = getDependentFormComponents()[1];

        final Date _startDate = (Date)_startDateComponent.getConvertedInput();
        final Date _endDate = (Date)_endDateComponent.getConvertedInput();

        // Each rule is skipped when the field it reports on may not be shown; when both dates are
        // null no error is raised.
        if(_endDate != null && _startDate == null && _startDateComponent.isVisibilityAllowed()) {
            error(_startDateComponent, "dateStart.Required");
        }
        if(_endDate == null  && _startDate != null && _endDateComponent.isVisibilityAllowed()) {
            error(_endDateComponent, "dateEnd.Required");
        }
        // A start of 10 Jan and an end of 9 Jan give a positive difference and flag the end field;
        // equal instants give zero and pass.
        if (_startDate != null && _endDate != null && _startDate.getTime()-_endDate.getTime() > 0 && _startDateComponent.isVisibilityAllowed() && _endDateComponent.isVisibilityAllowed() ) {
            error(_endDateComponent, "endDateBeforeStartDate");
        }

    }
}
