package dlab.web.actions;

import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Base class for button containers with access key support.
 */
public abstract class ActionButton extends AbstractActionButton {
	private static final long serialVersionUID = 1L;

	/** Empty constructor. */
	public ActionButton() {
		// The casts choose the String overload, which wraps both nulls in Model objects instead of
		// passing null models.
		this((String) null, (String) null);
	}

	/**
	 * Constructor with a model of the label.
	 *
	 * @param actionLabel label model for the button
	 */
	public ActionButton(final IModel<String> actionLabel) {
		this(actionLabel, null);
	}

	/**
	 * Constructor with a model of the label and a model of the access key.
	 *
	 * @param actionLabel label model for the button
	 * @param accessKey model for the access key
	 */
	public ActionButton(final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	/**
	 * Constructor with the component identity.
	 *
	 * @param id Wicket identity
	 */
	public ActionButton(final String id) {
		// The casts choose the String overload, so null label and key values are wrapped in Model
		// objects.
		this(id, (String) null, (String) null);
	}

	/**
	 * Constructor with the component identity and a model of the label.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the button
	 */
	public ActionButton(final String id, final IModel<String> actionLabel) {
		this(id, actionLabel, null);
	}

	/**
	 * Constructor with the component identity, a model of the label and a model of the access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label model for the button
	 * @param accessKey model for the access key
	 */
	public ActionButton(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	/**
	 * Constructor with a label and an access key.
	 *
	 * @param actionLabel label for the button
	 * @param accessKey access key
	 */
	public ActionButton(final String actionLabel, final String accessKey) {
		// Wraps plain strings in static models, so later changes to the source strings are not
		// seen.
		this(new Model<String>(actionLabel), new Model<String>(accessKey));
	}

	/**
	 * Constructor with the component identity, a label and an access key.
	 *
	 * @param id Wicket identity
	 * @param actionLabel label for the button
	 * @param accessKey access key
	 */
	public ActionButton(final String id, final String actionLabel, final String accessKey) {
		this(id, new Model<String>(actionLabel), new Model<String>(accessKey));
	}

	/**
	 * @see dlab.web.actions.AbstractActionButton#createButton(java.lang.String)
	 */
	@Override
	public Button createButton(final String id) {
		// Ignores the id argument and always uses ACTION_BUTTON_ID, which matches the value init
		// passes.
		return new Button(ACTION_BUTTON_ID) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit() {
				// Delegates the form submit to the enclosing action's abstract onSubmit.
				ActionButton.this.onSubmit();
			}
		};
	}

	public abstract void onSubmit();
}
