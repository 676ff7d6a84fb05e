/*
 * Stateless link shown only to authenticated sessions. Clicking it invalidates the session and
 * sends the user to the application home page; any failure is logged rather than propagated.
 */
package dlab.web.logout;

import dlab.web.actions.StatelessActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutActionLink extends StatelessActionLink {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(LogoutActionLink.class);

    public LogoutActionLink() {
        setLabel(getNavigationConfig().getLabelLogout());
        setAccessKey(getNavigationConfig().getAccessKeyLogout());
    }

    @Override
    public boolean calculateVisibility() {
        // Visibility is recomputed from the session on each call, the inverse of LoginActionLink.
        setVisibilityAllowed(DatenlaborSession.get().isAuthenticated());
        return isVisibilityAllowed();
    }

    @Override
    public void onClick() {
        // Invalidation comes before the redirect, so if it throws, no redirect happens and the
        // error is only logged.
        try {
            DatenlaborSession.get().invalidate();
            setResponsePage(DatenlaborApplication.get().getHomePage());
        } catch (Throwable _t) {
            logger.error("Logout could not be performed.", _t);
        }
    }
}
