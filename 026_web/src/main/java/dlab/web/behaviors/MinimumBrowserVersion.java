/*
 * Sends users of one browser family whose major version is below a minimum to
 * MinimumBrowserVersionPage instead of the requested page. The check runs in onConfigure, so it
 * runs on every render of the bound component, and only while the activation model yields true.
 * The redirect carries the minimum under the key minversion and is logged together with the
 * client's user agent.
 */
package dlab.web.behaviors;

import dlab.util.arg.Arg;
import dlab.web.application.DatenlaborApplication;
import dlab.web.browser.BrowserKey;
import dlab.web.browser.MinimumBrowserVersionPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.protocol.http.request.WebClientInfo;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinimumBrowserVersion extends Behavior {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(MinimumBrowserVersion.class);

    private BrowserKey browserKey;

    private int minBrowserMajorVersion;

    /**
     * Read on each configure, so changing the model turns the check on or off without removing the
     * behavior; the two-argument constructor fixes it to true.
     */
    private IModel<Boolean> activation;

    /** The default min browser version key. */
    public static final String MIN_BROWSER_VERSION_PARAMETER_KEY = "minversion";

    public MinimumBrowserVersion(BrowserKey browserKey, int minimumBrowserMainVersion) {
        this(browserKey, minimumBrowserMainVersion, new Model<>(true));
    }

    public MinimumBrowserVersion(BrowserKey browserKey, int minimumBrowserMainVersion, IModel<Boolean> activation) {
        Arg.notNull(browserKey, "browserKey");
        Arg.inRange(minimumBrowserMainVersion, 0, Integer.MAX_VALUE, "minimumBrowserMainVersion");
        Arg.notNull(activation, "activiation");
        this.browserKey = browserKey;
        this.minBrowserMajorVersion = minimumBrowserMainVersion;
        this.activation = activation;
    }

    @Override
    public void onConfigure(Component component) {
        if (activation.getObject().booleanValue()) {
            final WebClientInfo client = DatenlaborSession.get().getClientInfo();
            // Example: with a minimum of 11, a matching client reporting major version 9 is
            // redirected with minversion=11, while clients of other browsers are never redirected.
            if (BrowserKey.isSame(client, browserKey) &&
                    client.getProperties().getBrowserVersionMajor() < minBrowserMajorVersion) {
                final PageParameters parameters = new PageParameters();
                parameters.add(MIN_BROWSER_VERSION_PARAMETER_KEY, minBrowserMajorVersion);
                component.setResponsePage(MinimumBrowserVersionPage.class, parameters);

                logger.info(new StringBuilder("A user is trying to access ").append(getApplicationTitle()).append(
                        " with an unsupported Browser Version: ").append(client.getUserAgent()).toString());
            }
        }
        super.onConfigure(component);
    }

    private String getApplicationTitle() {
        return DatenlaborApplication.get().getApplicationTitle();
    }
}
