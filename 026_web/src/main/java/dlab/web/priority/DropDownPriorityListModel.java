package dlab.web.priority;

import dlab.api.priority.IPriorityConsumer;
import dlab.util.resources.PropertyResource;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Model für dynamisches Befüllen von Auswahldialogen im Zusammenhang mit Prioritätswerten.
 * 
 *
 */
public class DropDownPriorityListModel extends Model<ArrayList<TextListItem>> {

    private static final long serialVersionUID = 1L;

    
    /**
     * Defaults to false, so entries keep the order of the priority values followed by the extra
     * entries.
     */
    private boolean sorted;
    
    /**
     * IModel für das PriorityInfo objekt
     */
    private IModel<? extends IPriorityConsumer> priorityInfo;

    /**
     * Model für den bereits ausgewählte Prioritätswert
     */
    private IModel<String> value;

    /**
     * Standard Konstruktor
     * 
     * @param value
     *            the value model
     * @param priorityInfo
     *            the priority info model
     */
    public DropDownPriorityListModel(IModel<String> value, IModel<? extends IPriorityConsumer> priorityInfo) {
        this.priorityInfo = priorityInfo;
        this.value = value;

    }

    private Locale getLocale() {
        return DatenlaborSession.get().getLocale();
    }

    @Override
    public ArrayList<TextListItem> getObject() {
        boolean hasValue = false;
        ArrayList<TextListItem> object = new ArrayList<TextListItem>();

        for (String priorityValue : getPriorityValues()) {
            if (value != null && priorityValue.equals(value.getObject()))
                hasValue = true;
            TextListItem item = new TextListItem(priorityValue);
            object.add(item);
        }

        // Bisheriger priority Wert, falls er nicht unter den Prioritätswerten ist
        if (!hasValue && value != null && value.getObject() != null)
            object.add(new TextListItem(value.getObject(), value.getObject()));
        // der leere Eintrag
        object.add(new TextListItem("null", PropertyResource.getString(DropDownPriorityField.class, getLocale(), "withoutPriority")));
        
        if(isSorted())
        	Collections.sort(object);
        return object;
    }

    private List<String> getPriorityValues() {
        List<String> values = null;
        if (priorityInfo != null && priorityInfo.getObject() != null)
            values = priorityInfo.getObject().getPriorityValues();
        // Never returns null, so getObject can iterate without a check.
        return values != null ? values : new ArrayList<String>();
    }
    
    /**
	 * @return the sorted
	 */
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * @param sorted the sorted to set
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

}
