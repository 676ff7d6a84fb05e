/*
 * Selection model that translates between a priority string model and the TextListItem shown in a
 * drop-down. Reading wraps the current string, or returns an item named "null" with the localized
 * withoutPriority label when nothing is set. Writing stores the item's name back and turns empty
 * or "null" names into null.
 */
package dlab.web.priority;

import dlab.api.priority.IPriorityConsumer;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Model für die ausgewählten DropDown Elemente.
 * 
 *
 */
public class DropDownPriorityModel extends Model<TextListItem>
{

	private static final long serialVersionUID = 1L;
	
	/** das Model mit dem gewählten Wert in den Basisdaten */
	private IModel<String> priority;
	
	/** Das Model für die Priority Infos */
	private IModel<? extends IPriorityConsumer> priorityInfo;
	
	/**
	 * Standard Konstruktor
	 * @param priority (IModel<String>)
	 * @param priorityInfo  (IModel<? extends IPriorityConsumer>)
	 */
	public DropDownPriorityModel(IModel<String> priority, IModel<? extends IPriorityConsumer> priorityInfo) {
		this.priority = priority;
		this.priorityInfo = priorityInfo;
	}

	
	private Locale getLocale()
    {
        return DatenlaborSession.get().getLocale();
    }
	
	@Override
	public TextListItem getObject() {
		TextListItem obj;
		// A missing priorityInfo model also yields the without-priority item, even when a priority
		// string is set.
		if (priority == null || priorityInfo == null || priority.getObject() == null) {
			obj = new TextListItem("null", PropertyResource.getString(DropDownPriorityField.class, getLocale(), "withoutPriority"));
		}
		else {
			obj = new TextListItem(priority.getObject());
		}
		
		return obj;
	}

	@Override
	public void setObject(TextListItem object) {
                if(priority != null) {
                    // The "null" name matches the placeholder item that DropDownPriorityListModel
                    // appends, so choosing it clears the priority; for example, name "null" stores
                    // null and name "A" stores "A".
                    if(object == null || (object != null && StringUtils.isEmpty(object.getName())) || (object != null && object.getName().equals("null")))
                        priority.setObject(null);
                    else
                        priority.setObject(object.getName());
                }
                super.setObject(object);
	}

}
