/*
 * Status dropdown that selects through a StatusModel and lists options from a StatusChoiceModel,
 * both built on the same value and consumer, rendering each TextListItem by its label and using
 * its name as the option id.
 */
package dlab.web.status;

import dlab.api.status.IStatusConsumer;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;

import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;

public class DropDownStatusField extends AjaxDropDown<TextListItem> implements IVisibilityCalculator {
    private static final long serialVersionUID = 1L;

    public DropDownStatusField(String id, IModel<String> value, IModel<? extends IStatusConsumer> statusInfo) {
        super(id, new StatusModel(value, statusInfo), new StatusChoiceModel(value, statusInfo),
                new ChoiceRenderer<TextListItem>("label", "name"));
    }
}
