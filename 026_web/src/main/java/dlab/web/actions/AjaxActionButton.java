package dlab.web.actions;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Kapselt einen AjaxButton, der auf beliebige Weise beschriftet werden kann.
 */
public abstract class AjaxActionButton extends AbstractActionButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Without a label model or id, the base class is left to supply defaults; the String cast
	 * selects the String/String overload.
	 */
	public  AjaxActionButton() {
		this(null, (String)null);
	}

	public  AjaxActionButton(IModel<String> actionLabel) {
		this(actionLabel, null);
	}

	public  AjaxActionButton(IModel<String> actionLabel, IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	public  AjaxActionButton(String id) {
		this(id, (String)null, (String)null);
	}

	public AjaxActionButton(String id, IModel<String> actionLabel) {
		this(id, actionLabel, null);
	}

	public  AjaxActionButton(String id, IModel<String> actionLabel, IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	/**
	 * Null strings are still wrapped, so the base class always gets non-null models holding a
	 * possibly null value.
	 */
	public  AjaxActionButton(String actionLabel, String accessKey) {
		this(new Model<>(actionLabel), new Model<>(accessKey));
	}

	public AjaxActionButton(String id, String actionLabel, String accessKey) {
		this(id, new Model<>(actionLabel), new Model<>(accessKey));
	}

	@Override
	public AjaxButton createButton(String id) {
		// Each click runs the decorator from getAjaxCallDecorator before the request and
		// re-renders the button afterwards.
		final AjaxButton _button = new AjaxButton(id) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				// The listener is added before the superclass attributes are applied, so it sees
				// the same call as Wicket's own listeners.
				attributes.getAjaxCallListeners().add(getAjaxCallDecorator());
				super.updateAjaxAttributes(attributes);
			}

			@Override
			protected void onError(AjaxRequestTarget target, Form<?> form) {
				// The target is null on a non-Ajax fallback request, so nothing is re-rendered in
				// that case.
				if (target != null) {
					target.add(this);
				}
				AjaxActionButton.this.onError(target, form);
			}

			@Override
			protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
				if (target != null) {
					target.add(this);
				}
				AjaxActionButton.this.onSubmit(target, form);
			}
		};
		// A placeholder tag is kept so the button can be re-rendered by Ajax even while it is
		// invisible.
		_button.setOutputMarkupPlaceholderTag(true);
		return _button;
	}

	@Override
	public AjaxButton getButton() {
		return (AjaxButton) super.getButton();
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
	 * @see AjaxButton#onError(AjaxRequestTarget, Form)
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
