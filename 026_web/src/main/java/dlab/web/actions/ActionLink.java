package dlab.web.actions;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Base class for link containers with access key support.
 */
public abstract class ActionLink extends AbstractActionLink {
	private static final long serialVersionUID = 1L;

	/** Empty constructor. */
	public ActionLink() {
		// The casts choose the String overload, which wraps both nulls in Model objects.
		this((String) null, (String) null);
	}

	/**
	 * Constructor with a model of the label.
	 *
	 * @param actionLabel label model for the link
	 */
	public ActionLink(final IModel<String> actionLabel) {
		this(actionLabel, null);
	}

	/**
	 * Constructor with a model of the label and a model of the access key.
	 *
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public ActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	/**
	 * Constructor with the component identity.
	 *
	 * @param id Wicket identity
	 */
	public ActionLink(final String id) {
		// The casts choose the String overload, so null values are wrapped in Model objects.
		this(id, (String) null, (String) null);
	}

	/**
	 * Constructor with the component identity and a model of the label.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 */
	public ActionLink(final String id, final IModel<String> actionLabel) {
		this(id, actionLabel, null);
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the link
	 * @param accessKey model for the access key
	 */
	public ActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	/**
	 * Constructor with a label and an access key.
	 *
	 * @param actionLabel label for the link
	 * @param accessKey access key
	 */
	public ActionLink(final String actionLabel, final String accessKey) {
		// Wraps plain strings in static models, so later changes to the source strings are not
		// seen.
		this(new Model<String>(actionLabel), new Model<String>(accessKey));
	}

	/**
	 * Constructor with the component identity, a label and an access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label for the link
	 * @param accessKey access key
	 */
	public ActionLink(final String id, final String actionLabel, final String accessKey) {
		this(id, new Model<String>(actionLabel), new Model<String>(accessKey));
	}

	/**
	 * @see dlab.web.actions.AbstractActionLink#createLink(java.lang.String)
	 */
	@Override
	public Link<?> createLink(final String id) {
		// Uses the given id, which init passes as ACTION_LINK_ID.
		return new Link<Object>(id) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// Delegates the link click to the enclosing action's abstract onClick.
				ActionLink.this.onClick();
			}
		};
	}

	public abstract void onClick();
}
