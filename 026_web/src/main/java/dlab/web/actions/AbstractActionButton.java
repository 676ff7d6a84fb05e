package dlab.web.actions;

import dlab.web.behaviors.AccessKey;

import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Base class for button containers with access key support.
 */
public abstract class AbstractActionButton extends AbstractAction {
	/**
	 * Markup for button subclasses must contain a component with this wicket:id inside the action
	 * panel.
	 */
	public static final String ACTION_BUTTON_ID = "actionButton";
	private static final long serialVersionUID = 1L;

	private AccessKey accessKey;

	private Button button;

	/** Empty constructor. */
	public AbstractActionButton() {
		// Creates the button without a label or an access key.
		super();
		initButton();
	}

	/**
	 * Constructor with a model of the label and a model of the access key.
	 *
	 * @param actionLabel label model for the button
	 * @param accessKey model for the access key
	 */
	public AbstractActionButton(final IModel<String> actionLabel, final IModel<String> accessKey) {
		super();

		init(actionLabel, accessKey);
	}

	/**
	 * Constructor with the component identity.
	 *
	 * @param id Wicket identity
	 */
	public AbstractActionButton(final String id) {
		// Creates the button without a label or an access key, the same as the empty constructor.
		super(id);
		initButton();
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the button
	 * @param accessKey model for the access key
	 */
	public AbstractActionButton(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(id);

		init(actionLabel, accessKey);
	}

	/**
	 * Factory method of the button.
	 *
	 * @param id button Wicket identifier
	 * @return button
	 */
	public abstract Button createButton(String id);

	/**
	 * @see dlab.web.actions.AbstractAction#getAccessKey()
	 */
	@Override
	public char getAccessKey() {
		// Returns the char 0 when no access key behavior has been attached yet.
		return accessKey != null ? accessKey.getAccessKey() : 0;
	}

	public Button getButton() {
		return button;
	}

	/**
	 * @see dlab.web.actions.AbstractAction#getLabel()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IModel<String> getLabel() {
		// The unchecked cast relies on every label being set through setLabel, which stores only
		// IModel<String>.
		return (IModel<String>) button.getDefaultModel();
	}

	/**
	 * Internal initializer that creates and adds the button only.
	 */
	private void initButton() {
		button = createButton(ACTION_BUTTON_ID);
		button.setOutputMarkupPlaceholderTag(true);
		add(button);
	}

	/**
	 * Internal initializer for the object.
	 *
	 * @param actionLabel label model for the button
	 * @param accessKey model for the access key
	 */
	private void init(final IModel<String> actionLabel, final IModel<String> accessKey) {
		// createButton is called from the constructor, so an overriding subclass runs before its
		// own fields are initialized.
		button = createButton(ACTION_BUTTON_ID);
		button.setOutputMarkupPlaceholderTag(true);
		// The button must exist first, because setAccessKey attaches its behavior to getButton().
		setAccessKey(accessKey);
		setLabel(actionLabel);
		add(button);
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setAccessKey(char)
	 */
	@Override
	public void setAccessKey(final char accessKey) {
		if (this.accessKey == null) {
			this.accessKey = new AccessKey(accessKey);
			// The behavior is created and added only once; later calls update it, so the button
			// never carries two access key behaviors.
			getButton().add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setAccessKey(org.apache.wicket.model.IModel)
	 */
	@Override
	public void setAccessKey(final IModel<String> accessKey) {
		if (this.accessKey == null) {
			this.accessKey = new AccessKey(accessKey);
			getButton().add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setAccessKey(java.lang.String)
	 */
	@Override
	public void setAccessKey(final String accessKey) {
		if (this.accessKey == null) {
			this.accessKey = new AccessKey(accessKey);
			getButton().add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setLabel(org.apache.wicket.model.IModel)
	 */
	@Override
	public void setLabel(final IModel<String> actionLabel) {
		button.setDefaultModel(actionLabel);
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(final String actionLabel) {
		button.setDefaultModel(new Model<String>(actionLabel));
	}
}
