/*
 * Model that renders a Calendar as text in the session's time zone and locale: the date in FULL
 * style, followed by a space and the time only when the date-only flag holds false. The text is
 * rebuilt on every getObject call.
 */
package dlab.web.timedate;

import dlab.util.calendar.CalendarFormatter;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class TimeAndDateLabel extends Model<String> {
	
	private static final long serialVersionUID = 1L;
	
	/** the date value the label shall display */
	private IModel<Calendar> timeAndDate;
    
    /** Date only (no time) in every case */ 
    private IModel<Boolean> useDateOnly;
    
    /**
     * Ctor 
     */
    public TimeAndDateLabel(IModel<Calendar> timeAndDate, IModel<Boolean> useDateOnly) {
        super();
        this.timeAndDate = timeAndDate;
        this.useDateOnly = useDateOnly;
    }

    @Override
    public String getObject() {
        // Both wrapped models must be non-null: timeAndDate is read on every call, and useDateOnly
        // whenever a calendar is present.
        Calendar _timeAndDate = timeAndDate.getObject();
        StringBuilder _label = new StringBuilder();
        // A null calendar yields an empty string, not null.
        if (_timeAndDate != null) {
		    // add date as mandatory part
            _label.append(CalendarFormatter.formatDate(_timeAndDate, DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), DateFormat.FULL));
		    // add time only, if wanted
            if (useDateOnly.getObject() != null && !useDateOnly.getObject().booleanValue()) {
		        // A null flag counts as date only, so the time is appended just for an explicit
		        // FALSE.
		        _label.append(" ");
		        _label.append(CalendarFormatter.formatTime(_timeAndDate, DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale()));
	        }
        }    
        return _label.toString();
    }

}
