package dlab.web.expander;

import dlab.web.behaviors.OmitEnter;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.TextField;

/**
 * Expandable input link whose input component is a single line text field.
 */
public abstract class AjaxExpandableTextFieldLink extends AbstractAjaxExpandableInputLink<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * New instance with model wrapped null String with no id (required for inheritance)
	 */
	public AjaxExpandableTextFieldLink() {
		super();
		// Runs after the superclass init, so the input component already exists when OmitEnter is
		// added.
		init();
	}

	/**
	 * New instance with id and model wrapped null String
	 *
	 * @param id
	 *            the component id
	 */
	public AjaxExpandableTextFieldLink(String id) {
		super(id);
		init();
	}

	private void init() {
		getInputComponent().add(new OmitEnter());
	}

	@Override
	public Component createInputComponent(String id) {
		return new TextField<String>(id, getModel());
	}
}
