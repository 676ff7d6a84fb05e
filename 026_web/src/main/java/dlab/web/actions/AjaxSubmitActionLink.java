/*
 * Submit link that can be bound to a given form and is rendered as an AjaxSubmitLink, with an
 * AjaxButton provided through createHiddenButton for the same form. Both components add the
 * getAjaxCallDecorator listener to their Ajax calls and route onSubmit and onError to this class's
 * hooks, so subclasses handle both paths in one place. String constructors wrap label and access
 * key in Model, and constructors without a form pass no form to the base class.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Kapselt einen AjaxSubmitLink, der auf beliebige Weise beschriftet werden
 * kann und optional einem Formular zugeordnet werden kann.
 */
public abstract class AjaxSubmitActionLink extends AbstractSubmitActionLink {
	private static final long serialVersionUID = 1L;

	public AjaxSubmitActionLink() {
		// The String cast picks the (String, String) constructor, so label and access key become
		// Models holding null.
		this(null, (String)null);
	}

	public AjaxSubmitActionLink(Form<?> form) {
		// The cast selects the (String, String, Form) overload over the IModel one, giving Models
		// of null plus the form.
		this(null, (String)null, form);
	}

	public AjaxSubmitActionLink(IModel<String> actionLabel) {
		// A bare null would be ambiguous between the (IModel, IModel) and (IModel, Form)
		// constructors; the cast chooses the access-key one.
		this(actionLabel, (IModel<String>)null);
	}

	public AjaxSubmitActionLink(IModel<String> actionLabel, Form<?> form) {
		this(actionLabel, null, form);
	}

	public AjaxSubmitActionLink(IModel<String> actionLabel, IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	public AjaxSubmitActionLink(IModel<String> actionLabel, IModel<String> accessKey, Form<?> form) {
		super(actionLabel, accessKey, form);
	}

	public AjaxSubmitActionLink(String id) {
		this(id, (String)null, (String)null);
	}

	public AjaxSubmitActionLink(String id, Form<?> form) {
		// Both String casts pick the (String, String, String, Form) overload, wrapping null label
		// and access key in Models.
		this(id, (String)null, (String)null, form);
	}

	public AjaxSubmitActionLink(String id, IModel<String> actionLabel) {
		// The cast resolves the same ambiguity between an IModel access key and a Form for the
		// id-taking constructors.
		this(id, actionLabel, (IModel<String>)null);
	}

	public AjaxSubmitActionLink(String id, IModel<String> actionLabel, Form<?> form) {
		this(id, actionLabel, null, form);
	}

	public AjaxSubmitActionLink(String id, IModel<String> actionLabel, IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	public AjaxSubmitActionLink(String id, IModel<String> actionLabel, IModel<String> accessKey, Form<?> form) {
		super(id, actionLabel, accessKey, form);
	}

	public AjaxSubmitActionLink(String actionLabel, String accessKey) {
		this(new Model<>(actionLabel), new Model<>(accessKey));
	}

	public AjaxSubmitActionLink(String actionLabel, String accessKey, Form<?> form) {
		this(new Model<>(actionLabel), new Model<>(accessKey), form);
	}

	public AjaxSubmitActionLink(String id, String actionLabel, String accessKey) {
		this(id, new Model<>(actionLabel), new Model<>(accessKey));
	}

	public AjaxSubmitActionLink(String id, String actionLabel, String accessKey, Form<?> form) {
		this(id, new Model<>(actionLabel), new Model<>(accessKey), form);
	}

	@Override
	protected AjaxButton createHiddenButton(String id, Form<?> form) {
		return new AjaxButton(id, form) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
				// A null target means there is no Ajax response to add to, so only the hook runs.
				if (target != null) {
					target.add(this);
				}
				// The hidden button's validation failure reaches the same onError hook as the
				// visible link's.
				AjaxSubmitActionLink.this.onError(target, form);
			}

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				if (target != null) {
					target.add(this);
				}
				AjaxSubmitActionLink.this.onSubmit(target, form);
			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				// Adding the decorator before super puts its listener ahead of any the superclass
				// adds.
				attributes.getAjaxCallListeners().add(getAjaxCallDecorator());
				super.updateAjaxAttributes(attributes);
			}
		};
	}

	@Override
	public AjaxSubmitLink createLink(String id, Form<?> form) {
		final AjaxSubmitLink _link = new AjaxSubmitLink(id, form) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
				// Unlike the hidden button and the submit path, the link's error path does not add
				// itself to the target; only the subclass hook runs.
				AjaxSubmitActionLink.this.onError(target, form);
			}

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				if (target != null) {
					target.add(this);
				}
				AjaxSubmitActionLink.this.onSubmit(target, form);
			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				attributes.getAjaxCallListeners().add(getAjaxCallDecorator());
				super.updateAjaxAttributes(attributes);
			}
		};
		// The placeholder tag keeps a markup id even when the link is hidden, which the
		// target.add(this) calls rely on.
		_link.setOutputMarkupPlaceholderTag(true);
		return _link;
	}

	@Override
	public AjaxSubmitLink getLink() {
		// The cast succeeds only while the stored link is the AjaxSubmitLink built by createLink.
		return (AjaxSubmitLink) super.getLink();
	}

	/**
	 * Override to carry out error handling.<br>
	 * <b>Note</b>: this must be overwritten explicitly, else no action will be
	 * taken on error.
	 *
	 * @param target
	 *          AjaxRequestTarget
	 * @param form
	 *          Form
	 * @see AjaxSubmitLink#onError(AjaxRequestTarget, Form)
	 */
	public void onError(AjaxRequestTarget target, Form<?> form) {
	}

	/**
	 * This method is called when the button is clicked and enabled.
	 *
	 * @param target
	 *          AjaxRequestTarget
	 * @param form
	 *          Form
	 */
	public abstract void onSubmit(AjaxRequestTarget target, Form<?> form);
}
