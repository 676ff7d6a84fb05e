/*
 * Link shown only to unauthenticated sessions. It opens the configured login page and hands it the
 * current page as the page to return to.
 */
package dlab.web.login;

import dlab.web.actions.ActionLink;
import dlab.web.page.DatenlaborPage;
import dlab.web.page.PageConstructor;
import dlab.web.session.DatenlaborSession;

public class LoginActionLink extends ActionLink {

    private static final long serialVersionUID = 1L;

    public LoginActionLink() {
        setLabel(getNavigationConfig().getLabelLogin());
        setAccessKey(getNavigationConfig().getAccessKeyLogin());
    }

    @Override
    public boolean calculateVisibility() {
        // Visibility is recomputed from the session on each call, the inverse of LogoutActionLink.
        setVisibilityAllowed(!DatenlaborSession.get().isAuthenticated());
        return isVisibilityAllowed();
    }

    @Override
    public void onClick() {
        DatenlaborPage _page = PageConstructor.createPage(getNavigationConfig().getLoginPage());
        // The current page is stored before switching, so the login page knows where to return
        // after login or cancel.
        _page.storeResponsePage(getPage());
        setResponsePage(_page);
    }
}
