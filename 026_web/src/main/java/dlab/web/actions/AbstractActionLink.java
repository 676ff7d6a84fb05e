package dlab.web.actions;

import dlab.web.behaviors.AccessKey;
import dlab.web.label.SmartLabel;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Base class for link containers with access key support.
 */
public abstract class AbstractActionLink extends AbstractAction {
	/**
	 * Markup for link subclasses must nest the actionLabel component inside actionLink.
	 */
	public static final String ACTION_LINK_ID = "actionLink";
	public static final String ACTION_LABEL_ID = "actionLabel";
	private static final long serialVersionUID = 1L;

	private AccessKey accessKey;

	private AbstractLink link;

	private Component label;

	/** Empty constructor. */
	public AbstractActionLink() {
		// Passes null models, so the label is built with a null model and the access key behavior
		// holds a null model.
		this(null, null);
	}

	/**
	 * Constructor with a model of the label and a model of the access key.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public AbstractActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
		super();
		init(actionLabel, accessKey, null);
	}

	/**
	 * Constructor with an external link, a model of the label and a model of the access key.
	 * If the link is <code>null</code>, one will be created with {@link #createLink(String)}.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param link link to be enveloped within the label
	 */
	public AbstractActionLink(final IModel<String> actionLabel, final IModel<String> accessKey,
			final AbstractLink link) {
		super();
		init(actionLabel, accessKey, link);
	}

	/**
	 * Constructor with the component identity.
	 *
	 * @param id Wicket identity
	 */
	public AbstractActionLink(final String id) {
		this(id, null, null);
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public AbstractActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(id);

		init(actionLabel, accessKey, null);
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 * If the link is <code>null</code>, one will be created with {@link #createLink(String)}.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param link link to be enveloped within the label
	 */
	public AbstractActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey,
			final AbstractLink link) {
		super(id);

		init(actionLabel, accessKey, link);
	}

	/**
	 * Factory method of the label.
	 *
	 * @param id label Wicket identifier
	 * @param labelText label model
	 * @return label
	 */
	public Component createLabel(final String id, final IModel<String> labelText) {
		// Reads the link field, so it must be called only after init has assigned the link; a null
		// link reaches SmartLabel.
		return new SmartLabel(id, labelText, link);
	}

	/**
	 * Factory method of the link.
	 *
	 * @param id link Wicket identifier
	 * @return link
	 */
	public abstract AbstractLink createLink(String id);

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

	public AbstractLink getLink() {
		return link;
	}

	/**
	 * Internal initializer for the object.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 * @param link link to be enveloped within the label
	 */
	private void init(final IModel<String> actionLabel, final IModel<String> accessKey, final AbstractLink link) {
		if (link != null) {
			// A supplied link is used as given; createLink is then never called.
			this.link = link;
		} else {
			this.link = createLink(ACTION_LINK_ID);
		}
		// A placeholder tag lets Ajax updates toggle the link back to visible.
		this.link.setOutputMarkupPlaceholderTag(true);
		// Must follow the link assignment because the behavior is attached to getLink(); it must
		// also precede createLabel only for the link field, not the label.
		setAccessKey(accessKey);
		// Runs after this.link is set, so the default createLabel passes a non-null link to
		// SmartLabel.
		this.label = createLabel(ACTION_LABEL_ID, actionLabel);
		this.link.add(this.label);
		this.label.setOutputMarkupPlaceholderTag(true);
		add(this.link);
	}

	@Override
	protected void onBeforeRender() {
		// Copied on every render so that escaping changed on this panel after construction also
		// reaches the inner label.
		label.setEscapeModelStrings(getEscapeModelStrings());

		super.onBeforeRender();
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
}
