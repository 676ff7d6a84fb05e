/*
 * Ajax drop-down for a priority string: DropDownPriorityModel maps the selected item to and from
 * the value model, and DropDownPriorityListModel builds the options from the same two models.
 */
package dlab.web.priority;

import dlab.api.priority.IPriorityConsumer;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;

import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;

/**
 * DropDown für Priority Felder.
 * 
 *
 */
public class DropDownPriorityField extends AjaxDropDown<TextListItem> {

    private static final long serialVersionUID = 1L;

    public DropDownPriorityField(String id, IModel<String> value, IModel<? extends IPriorityConsumer> priorityInfo) {
        // Items are shown by their label and submitted by their name, which DropDownPriorityModel
        // writes back to the value model.
        super(id, new DropDownPriorityModel(value, priorityInfo), new DropDownPriorityListModel(value, priorityInfo),
        			new ChoiceRenderer<TextListItem>("label", "name"));
        

    }

}
