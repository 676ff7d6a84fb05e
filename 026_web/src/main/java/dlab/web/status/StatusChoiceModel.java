/*
 * Supplies the options for a status dropdown: the statuses the IStatusConsumer allows moving to
 * from the current value, plus the current value itself when it is not among them. When there are
 * no allowed transitions, a "null"-named item labelled with the localized withoutStatus text is
 * added, the same marker StatusModel treats as no status. The list is rebuilt on every getObject
 * call and sorted only after setSorted(true).
 */
package dlab.web.status;

import dlab.api.status.IStatusConsumer;
import dlab.util.resources.PropertyResource;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class StatusChoiceModel extends Model<ArrayList<TextListItem>> {
    private static final long serialVersionUID = 1L;
    private boolean sorted;
    private IModel<? extends IStatusConsumer> statusInfo;
    private IModel<String> value;

    public StatusChoiceModel(IModel<String> value, IModel<? extends IStatusConsumer> statusInfo) {
        this.statusInfo = statusInfo;
        this.value = value;
    }

    private Locale getLocale() {
        return DatenlaborSession.get().getLocale();
    }

    @Override
    public ArrayList<TextListItem> getObject() {
        boolean hasValue = false;
        ArrayList<TextListItem> result = new ArrayList<TextListItem>();
        List<String> statusValues = getAllowedStatusValues();

        for (String status : statusValues) {
            // Tracks whether the current value is already an allowed target so it is not added a
            // second time below.
            if (value != null && status.equals(value.getObject())) {
                hasValue = true;
            }
            TextListItem item = new TextListItem(status);
            result.add(item);
        }

        // keep the current value selectable even if it is not an allowed transition
        if (!hasValue && value != null && value.getObject() != null) {
            result.add(new TextListItem(value.getObject(), value.getObject()));
        }

        // The check is on the allowed values, not on the result: with current value "X" and no
        // transitions, the list holds both "X" and the withoutStatus item.
        if (statusValues.isEmpty()) {
            result.add(new TextListItem("null", PropertyResource
                    .getString(DropDownStatusField.class, getLocale(), "withoutStatus")));
        }

        if (isSorted()) {
            // Sorting relies on TextListItem's own ordering, so the added current value and
            // withoutStatus item are sorted in with the rest.
            Collections.sort(result);
        }

        return result;
    }

    private List<String> getAllowedStatusValues() {
        List<String> values = null;
        if (statusInfo != null && statusInfo.getObject() != null) {
            // Transitions are requested for the current status, which is null when the value model
            // is missing or empty.
            values = statusInfo.getObject().getAllowedStatusTransition(getStatus());
        }
        // A null answer from the consumer is treated as no allowed transitions.
        return values != null ? values : new ArrayList<String>();
    }

    public String getStatus() {
        return value != null ? value.getObject() : null;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }
}
