/*
 * Dialog page for browsing profiles: its content is a ProfileRepeatingViewPanel, with a Close
 * action that returns to the response page and a link for registering a new user. Each constructor
 * passes its return target to DialogPage and then runs the same init, and authentication is
 * required.
 */
package dlab.web.profile;

import dlab.web.actions.ActionLink;
import dlab.web.dialog.DialogPage;
import dlab.web.selfservice.RegisterUserActionLink;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class ProfileRepeatingViewPage extends DialogPage {

	private static final long serialVersionUID = 1L;

	public ProfileRepeatingViewPage() {
		init();
	}

	public ProfileRepeatingViewPage(
			Class<? extends Page> responsePageClass,
			PageParameters responseParameters) {
		super(responsePageClass, responseParameters);
		init();
	}

	public ProfileRepeatingViewPage(Page responsePage) {
		super(responsePage);
		init();
	}

	private void init() {
		// The page itself is the resource model, so the "pageTitle" and "dialogTitle" strings can
		// refer to its properties.
		setPageTitle(new StringResourceModel("pageTitle", this, new Model(this)));
		setDialogTitle(new StringResourceModel("dialogTitle", this, new Model(
				this)));
		setSmartValidationProcessor(null);
		addDialogAction(new ActionLink(getNavigationConfig().getLabelClose(),
				getNavigationConfig().getAccessKeyClose()) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				activateResponse();
			}
		});
		addDialogAction(new RegisterUserActionLink());
	}

	@Override
	public Panel createDialogContent(String id) {
		return new ProfileRepeatingViewPanel(id);
	}

	@Override
	public boolean isEnforceAuthentication() {
		return true;
	}
}
