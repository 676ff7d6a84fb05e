package dlab.web.actions;

import dlab.api.user.IPerson;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.application.ApplicationConfig;
import dlab.web.application.DatenlaborApplication;
import dlab.web.navigation.NavigationConfig;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Base panel for actions with a label and an access key.
 */
public abstract class AbstractAction extends Panel implements IVisibilityCalculator {
	private static final long serialVersionUID = 1L;

	/** Default constructor. */
	public AbstractAction() {
		// Uses the fixed identifier "action", so the enclosing markup must declare a matching
		// wicket:id.
		super("action");

		// Keeps a placeholder tag in the markup while hidden, so an Ajax response can show this
		// action again by its markup id.
		setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * Constructor with id.
	 *
	 * @param id Wicket identifier
	 */
	public AbstractAction(final String id) {
		super(id);

		setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * Constructor with id and model.
	 *
	 * @param id Wicket identifier
	 * @param model Wicket model
	 */
	public AbstractAction(final String id, final IModel<?> model) {
		super(id, model);

		setOutputMarkupPlaceholderTag(true);
	}

	@Override
	public boolean calculateVisibility() {
		// Only reports whether visibility is allowed; it changes no state, so the call in
		// onConfigure has no side effect unless a subclass overrides this.
		return isVisibilityAllowed();
	}

	/**
	 * Getter for the access key linked to this action.
	 *
	 * @return character used for the access key
	 */
	public abstract char getAccessKey();

	/**
	 * Default decorator that masks the markup of this action.
	 *
	 * @return decorator
	 */
	protected IAjaxCallListener getAjaxCallDecorator() {
		// getMarkupId(true) forces a markup id to be generated, so the mask script can find this
		// panel in the page.
		return new AjaxMaskDecorator(getMarkupId(true), false);
	}

	public ApplicationConfig getApplicationConfig() {
		return DatenlaborApplication.get().getApplicationConfig();
	}

	/**
	 * Getter for the label model for the action link.
	 *
	 * @return model used for the label
	 */
	public abstract IModel<String> getLabel();

	public NavigationConfig getNavigationConfig() {
		return getApplicationConfig().getNavigationConfig();
	}

	public IPerson getUser() {
		// Depends on the current session; calling this outside a request with a session will fail.
		return DatenlaborSession.get().getUser();
	}

	public String getUserId() {
		// Throws NullPointerException when the session has no user.
		return getUser().getUserId();
	}

	@Override
	protected void onConfigure() {
		// Subclasses that override calculateVisibility to call setVisible get their result applied
		// before Wicket evaluates visibility for this render.
		calculateVisibility();
		super.onConfigure();
	}

	/**
	 * Setter for the access key linked to this action.
	 *
	 * @param accessKey character used for the access key
	 */
	public abstract void setAccessKey(char accessKey);

	/**
	 * Sets the access key model.
	 *
	 * @param accessKey model for the character used for the access key
	 */
	public abstract void setAccessKey(IModel<String> accessKey);

	/**
	 * Sets the access key.
	 *
	 * @param accessKey character used for the access key
	 * @see #setAccessKey(char)
	 */
	public abstract void setAccessKey(String accessKey);

	/**
	 * Sets the label model for the action link.
	 *
	 * @param label model used for the label
	 */
	public abstract void setLabel(IModel<String> label);

	/**
	 * Sets the label for the action link.
	 *
	 * @param label model used for the label
	 * @see #setLabel(IModel)
	 */
	public abstract void setLabel(String label);
}
