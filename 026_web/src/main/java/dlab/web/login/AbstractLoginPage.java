/*
 * Base for login pages that are reachable without authentication, and builds the absolute URL of
 * the configured login page with an optional user name. Every constructor calls init after the
 * superclass has been constructed. init reads a response-page reference key from the page
 * parameters through ContentLocator and stores the most recent page for that key, so a login page
 * can later return to it.
 */
package dlab.web.login;

import dlab.api.web.page.IgnoreAuthentication;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.selfservice.SelfServicePage;

import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

@IgnoreAuthentication
public abstract class AbstractLoginPage extends SelfServicePage {

    private static final long serialVersionUID = 1L;

    /**
     * Query parameter for user name.
     */
    public static final String USER_PARAM = "user";

    /**
     * Creates the URL for forwarding to itself.
     * @param user Optional user name.
     * @return The URL to this page.
     */
    public static final String getLoginUrl(String user) {
        // Parameters stay null when no user is given, so no user parameter is added to the URL.
        PageParameters _parameters = null;
        if(user != null) {
            _parameters = new PageParameters();
            _parameters.add(USER_PARAM, user);
        }

        return DatenlaborApplication.get().getAbsoluteUrl(DatenlaborApplication.get().
                getNavigationConfig().getLoginPage(), _parameters, false);
    }

    public AbstractLoginPage() {
        init();
    }

    public AbstractLoginPage(IModel<?> model) {
        super(model);
        init();
    }

    public AbstractLoginPage(PageParameters parameters) {
        super(parameters);
        init();
    }

    private void init() {
        // Runs after the super constructor, so the page parameters passed in are already available
        // here.
        ContentLocator _contentLocator = new ContentLocator(getPageParameters());
        storeResponsePage(getMostRecentPage(_contentLocator.getResponsePageReferenceKey()));
    }

    @Override
    public boolean isEnforceAuthentication() {
        // Together with @IgnoreAuthentication, this lets the page render for sessions that are not
        // logged in.
        return false;
    }
}
