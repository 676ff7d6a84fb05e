package dlab.web.actions;

import dlab.web.behaviors.AccessKey;
import dlab.web.label.SmartLabel;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.AbstractSubmitLink;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Base class for submit link containers with access key support.
 */
public abstract class AbstractSubmitActionLink extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Markup must contain a button with this wicket:id beside the actionLink.
	 */
	private static final String HIDDEN_SUBMIT_ID = "hiddenSubmit";

	private AccessKey accessKey;

	private AbstractSubmitLink link;

	private Component label;

	/** Behavior of a hidden submit. */
	private Button hiddenButton;

	/** Triggerable by the ENTER key. */
	private boolean onEnterSubmit;

	/** Empty constructor. */
	public AbstractSubmitActionLink() {
		// The cast chooses the IModel overload instead of the Form overload.
		this((IModel<String>) null, null);
	}

	/**
	 * Constructor for the default form.
	 *
	 * @param form form to use as default
	 */
	public AbstractSubmitActionLink(final Form<?> form) {
		// Passes null label and access key models with the given form.
		this(null, null, form);
	}

	/**
	 * Constructor with a model of the label and a model of the access key.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public AbstractSubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
		super();
		init(actionLabel, accessKey, null);
	}

	/**
	 * Constructor with a model of the label, a model of the access key and a form.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param form form of the button
	 */
	public AbstractSubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey,
			final Form<?> form) {
		super();
		init(actionLabel, accessKey, form);
	}

	/**
	 * Constructor with the component identity.
	 *
	 * @param id Wicket identity
	 */
	public AbstractSubmitActionLink(final String id) {
		this(id, null);
	}

	/**
	 * Constructor with a form for the default actions.
	 *
	 * @param id Wicket identifier
	 * @param form form of the button
	 */
	public AbstractSubmitActionLink(final String id, final Form<?> form) {
		this(id, null, null, form);
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public AbstractSubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(id);

		init(actionLabel, accessKey, null);
	}

	/**
	 * Constructor with the component identity, a model of the label, a model of the access key and a form.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param form form of the link
	 */
	public AbstractSubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey,
			final Form<?> form) {
		super(id);

		init(actionLabel, accessKey, form);
	}

	/**
	 * Creates the hidden button that will act as a default submission when the ENTER key is pushed.
	 *
	 * @param id button Wicket identifier
	 * @param form form to wich the button is attached
	 * @return button
	 */
	protected abstract Button createHiddenButton(String id, Form<?> form);

	/**
	 * Factory method of the label.
	 *
	 * @param id label Wicket identifier
	 * @param labelText label model
	 * @return label
	 */
	public Component createLabel(final String id, final IModel<String> labelText) {
		// Reads the link field, so it is valid only after init has created the link.
		return new SmartLabel(id, labelText, link);
	}

	/**
	 * Factory method of the link.
	 *
	 * @param id link Wicket identifier
	 * @param form default form
	 * @return link
	 */
	public abstract AbstractSubmitLink createLink(String id, Form<?> form);

	/**
	 * @see dlab.web.actions.AbstractAction#getAccessKey()
	 */
	@Override
	public char getAccessKey() {
		// Returns the char 0 while no access key behavior exists.
		return accessKey != null ? accessKey.getAccessKey() : 0;
	}

	/**
	 * @see dlab.web.actions.AbstractAction#getLabel()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IModel<String> getLabel() {
		// The unchecked cast relies on labels being set only through setLabel with IModel<String>.
		return (IModel<String>) label.getDefaultModel();
	}

	public AbstractSubmitLink getLink() {
		return link;
	}

	/**
	 * Internal initializer for the object.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param form parent form
	 */
	private void init(final IModel<String> actionLabel, final IModel<String> accessKey, final Form<?> form) {
		// A null form is passed straight to createLink and createHiddenButton.
		link = createLink("actionLink", form);
		link.setOutputMarkupPlaceholderTag(true);
		// Must come after createLink because the access key behavior is attached to getLink().
		setAccessKey(accessKey);
		// Must come after the link is created because the default createLabel reads the link
		// field.
		label = createLabel("actionLabel", actionLabel);
		link.add(label);
		add(link);

		// The hidden button is always created; whether it is enabled is decided in onConfigure.
		hiddenButton = createHiddenButton(HIDDEN_SUBMIT_ID, form);
		hiddenButton.setOutputMarkupPlaceholderTag(true);
		add(hiddenButton);
	}

	public boolean isOnEnterSubmit() {
		return onEnterSubmit;
	}

	@Override
	protected void onConfigure() {
		// The hidden button copies the link's form-processing setting, so ENTER validates exactly
		// as a click on the link does.
		hiddenButton.setDefaultFormProcessing(getLink().getDefaultFormProcessing());
		// Disabled unless setOnEnterSubmit(true) was called; a disabled button cannot become the
		// form's default submit.
		hiddenButton.setEnabled(isOnEnterSubmit());

		super.onConfigure();
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setAccessKey(char)
	 */
	@Override
	public void setAccessKey(final char accessKey) {
		if (this.accessKey == null) {
			this.accessKey = new AccessKey(accessKey);
			// Added only on the first call; later calls update the existing behavior.
			getLink().add(this.accessKey);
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
			getLink().add(this.accessKey);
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
			getLink().add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setLabel(org.apache.wicket.model.IModel)
	 */
	@Override
	public void setLabel(final IModel<String> actionLabel) {
		label.setDefaultModel(actionLabel);
	}

	/**
	 * @see dlab.web.actions.AbstractAction#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(final String actionLabel) {
		label.setDefaultModel(new Model<String>(actionLabel));
	}

	/**
	 * Sets this link submittable when enter is pressed.
	 *
	 * @param onEnterSubmit <code>true</code> for enabling the link as trigger for ENTER
	 */
	public void setOnEnterSubmit(final boolean onEnterSubmit) {
		// Takes effect at the next onConfigure, that is on the next render.
		this.onEnterSubmit = onEnterSubmit;
	}
}
