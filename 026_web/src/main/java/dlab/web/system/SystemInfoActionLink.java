/*
 * Navigation link whose label and access key come from the navigation config; clicking it opens
 * the configured system-info page and stores the current page so that page can return to it.
 */
package dlab.web.system;

import dlab.web.actions.StatelessActionLink;
import dlab.web.page.DatenlaborPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoActionLink extends StatelessActionLink {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(SystemInfoActionLink.class);

    public SystemInfoActionLink() {
        setLabel(getNavigationConfig().getLabelSystemInfo());
        setAccessKey(getNavigationConfig().getAccessKeySystemInfo());
    }

    /* (non-Javadoc)
     * @see dlab.web.actions.ActionLink#onClick()
     */
    @Override
    public void onClick() {
        try {
            // The page is created reflectively; any failure, including a class that is not a
            // DatenlaborPage, is logged and the click then does nothing.
            DatenlaborPage _destination = (DatenlaborPage) getNavigationConfig().getSystemInfoPage().newInstance();

            // Must run before setResponsePage so the new page knows where to return.
            _destination.storeResponsePage(getPage());
            setResponsePage(_destination);
        } catch (Throwable _t) {
            // log and do nothing
            logger.error("System info page could not be instantiated.", _t);
        }
    }
}
