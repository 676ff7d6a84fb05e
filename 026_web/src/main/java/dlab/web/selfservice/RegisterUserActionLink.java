/*
 * Action link that opens a new RegisterUserPage and is shown only when the session user is an
 * administrator.
 */
package dlab.web.selfservice;

import dlab.web.actions.ActionLink;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.StringResourceModel;

public class RegisterUserActionLink extends ActionLink {

	private static final long serialVersionUID = 1L;

	
	public RegisterUserActionLink() {
		init();
	}

	
	public RegisterUserActionLink(String id) {
		super(id);
		init();
	}

	
	private void init() {
        setLabel(new StringResourceModel("label", this, null));
		setAccessKey(getNavigationConfig().getAccessKeyRegisterUser());
	}

	
	@Override
	public void onClick() {
		DatenlaborPage page = new RegisterUserPage();
		// Hands the page holding this link to the new page as its response page before switching
		// to it.
		page.storeResponsePage(getPage());
		setResponsePage(page);
	}


	@Override
	public boolean calculateVisibility() {
		setVisibilityAllowed(DatenlaborSession.get().getUser().isAdmin());
		return isVisibilityAllowed();
	}
}
