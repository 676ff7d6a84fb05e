package dlab.memyak.versioning;

import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;

import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;

/**
 * Special dropdown implementation using the {@linkplain VersioningChoices available}
 * versioning actions as choices.
 */
public class VersioningChoice
extends AjaxDropDown<TextListItem> {
	/**
	 * The class version id.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Construction using a given selection model.
	 * @param id Component's id, cannot be null or empty string.
	 * @param selectionModel Model holding the selected choice.
	 */
	public VersioningChoice(String id, IModel<TextListItem> selectionModel) {
		// Dropdown items use "label" for display and "name", the enum constant name, as the
		// submitted value.
		super(id, selectionModel, new VersioningChoices(),
				new ChoiceRenderer<TextListItem>("label", "name"));
	}
}
