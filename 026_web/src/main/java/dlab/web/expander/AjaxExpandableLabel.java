package dlab.web.expander;

import dlab.web.actions.AbstractAction;
import dlab.web.text.FormattedText;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Text that can be expanded and collapsed through its own scope and expander link.
 */
public class AjaxExpandableLabel extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 *
	 * @param id
	 *            the component id
	 * @param label
	 *            the text to be shown
	 * @param html
	 *            true to render the text as unescaped markup
	 */
	public AjaxExpandableLabel(final String id, String label, boolean html) {
		this(id, Model.of(label), html);
	}

	/**
	 * Constructor
	 *
	 * @param id
	 *            the component id
	 * @param label
	 *            the model of the text to be shown
	 * @param html
	 *            true to render the text as unescaped markup
	 */
	public AjaxExpandableLabel(final String id, IModel<String> label, boolean html) {
		super(id, label);

		init(html);
	}

	private void init(boolean html) {
		// A placeholder tag keeps the component addressable by Ajax while hidden.
		setOutputMarkupPlaceholderTag(true);
		// add an expandable scope
		add(new ExpandableScope());

		// adding the label
		Component _label = null;
		// With html true the text is written unescaped; otherwise it is passed to FormattedText.
		if (html) {
			// The label shares this component's model; setLabel hands a new model to both.
			_label = new Label("label", getDefaultModel());
			((Label) _label).setEscapeModelStrings(false);
		} else {
			_label = new FormattedText("label", (IModel<String>) getDefaultModel(), true);
		}

		// make the label expandable
		_label.add(new Expandable());
		add(_label);

		// add an expander link toggling the expansion state of the scope
		add(new AjaxExpanderActionLink("expander"));
	}

	/**
	 * Does nothing as there is no hotkey
	 */
	@Override
	public char getAccessKey() {
		// Returns the null character because this component has no access key.
		return '\0';
	}

	/**
	 * Returns null as this component has no label of its own
	 */
	@Override
	public IModel<String> getLabel() {
		return null;
	}

	@Override
	public void setAccessKey(char accessKey) {
		// Access keys are ignored because this component has none.
		return;
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		return;
	}

	@Override
	public void setAccessKey(String accessKey) {
		return;
	}

	/**
	 * Sets a new text to be shown
	 *
	 * @param label
	 */
	@Override
	public void setLabel(IModel<String> label) {
		setDefaultModel(label);
		get("label").setDefaultModel(label);
	}

	/**
	 * Sets a new text to be shown
	 *
	 * @param label
	 */
	@Override
	public void setLabel(String label) {
		setLabel(Model.of(label));
	}

}
