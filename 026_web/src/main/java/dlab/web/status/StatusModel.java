/*
 * Maps a status string model onto the TextListItem a dropdown selects, using a "null"-named
 * withoutStatus item as the marker for no status. Reading falls back to the consumer's default
 * status when the string is null; writing stores null for a null, empty or "null"-named item and
 * the item's name otherwise.
 */
package dlab.web.status;

import dlab.api.status.IStatusConsumer;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class StatusModel extends Model<TextListItem> {
    private static final long serialVersionUID = 1L;
    private IModel<String> status;
    private IModel<? extends IStatusConsumer> statusInfo;

    public StatusModel(IModel<String> status, IModel<? extends IStatusConsumer> statusInfo) {
	this.status = status;
	this.statusInfo = statusInfo;
    }

    private Locale getLocale() {
        return DatenlaborSession.get().getLocale();
    }

    @Override
    public TextListItem getObject() {
	if ((status == null) || (statusInfo == null)) {
	    return new TextListItem("null", PropertyResource.getString(DropDownStatusField.class,
		    getLocale(), "withoutStatus"));
	} else {
	    // With status null and default "open", the result is an "open" item; with an empty default
	    // it is the withoutStatus item.
	    if (status.getObject() != null) {
		return new TextListItem(status.getObject());
	    } else {
		String defaultValue = statusInfo.getObject().getDefaultStatusValue();

		if (StringUtils.isNotEmpty(defaultValue)) {
		    return new TextListItem(defaultValue);
		} else {
		    return new TextListItem("null", PropertyResource.getString(
			    DropDownStatusField.class, getLocale(), "withoutStatus"));
		}
	    }
	}

    }

    @Override
    public void setObject(TextListItem object) {
	// Without a status model, a selection is only kept in this model's own object, which getObject
	// never reads.
	if (status != null) {
	    if ((object == null) || ((object != null) && StringUtils.isEmpty(object.getName()))
		    || ((object != null) && object.getName().equals("null"))) {
		status.setObject(null);
	    } else {
		status.setObject(object.getName());
	    }
	}

	// The item is stored here too, but getObject always derives its result from the status string
	// instead.
	super.setObject(object);
    }
}
