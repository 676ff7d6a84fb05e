/*
 * Page that logs the user out when constructed, by invalidating the session and redirecting to the
 * application home page.
 */
package dlab.web.logout;

import dlab.web.application.DatenlaborApplication;
import dlab.web.message.MessagePage;
import dlab.web.session.DatenlaborSession;

public class LogoutPage extends MessagePage {

    private static final long serialVersionUID = 1L;

    public LogoutPage() {
        DatenlaborSession.get().invalidate();
        setResponsePage(DatenlaborApplication.get().getHomePage());
    }
}
