/*
 * Adapts the Calendar due date of a content to a Date so a date field can bind to it. It keeps no
 * value of its own: every read and write goes through the wrapped content model. Reads return null
 * and writes do nothing when the model or its content is null.
 */
package dlab.memyak.task;

import dlab.api.memyak.content.IGenericContent;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Exposes the due date of a content as a date. New values are stored
 * as calendar in the time zone and locale of the session.
 */
public class DueDateModel extends Model<Date> {

    private static final long serialVersionUID = 1L;

    private IModel<? extends IGenericContent> content;

    public DueDateModel(IGenericContent content) {
        // Wraps a plain content in a static Model, so both constructors read through an IModel.
        this.content = new Model<IGenericContent>(content);
    }

    public DueDateModel(IModel<? extends IGenericContent> content) {
        this.content = content;        
    }

    private Calendar getDueDate() {
        if (getContent() != null) {
            return getContent().getDueDate();
        }
        return null;
    }
    
    private IGenericContent getContent() {
        return content != null ? content.getObject() : null;
    }

    @Override
    public Date getObject() {
        // Returns the calendar's instant; a missing due date gives null.
        return (getDueDate() != null ? getDueDate().getTime() : null);
    }
    
    @Override
    public void setObject(Date object) {
        if (getContent() != null) {            
            if (object != null) {
                Calendar dueDate = Calendar.getInstance(
                                            DatenlaborSession.get().getTimeZone(), 
                                            DatenlaborSession.get().getLocale());
                // Only the instant is copied into the new calendar; the session zone and locale
                // then come with the stored value.
                dueDate.setTime(object);
                getContent().setDueDate(dueDate);
            }
            else {
                // A null date clears the content's due date.
                getContent().setDueDate(null);
            }
        }
    }
 }
