/*
 * Renders a message page for requests that matched no page. Both titles come from the "pageTitle"
 * and "messageTitle" string resources, a single action links back to the application's home page,
 * and the support info block is shown. When the response is configured, the servlet status is set
 * to 404, and the page reports itself as an unversioned error page.
 */
package dlab.web.httperrors;

import dlab.web.actions.BookmarkableActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.message.MessagePage;

import javax.servlet.http.HttpServletResponse;

import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.http.WebResponse;

/**
 * Used to display a 404 page. The page is not versioned, so back- and forward navigation is not possible.
 */
public class PageNotFound extends MessagePage {
    // Properties ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Constructor ***********************************************************************************************
    public PageNotFound() {
        // Each title model is bound to this page, so the keys are resolved against the page's own
        // resources and can use the page's properties for substitution.
        setPageTitle(new StringResourceModel("pageTitle", this, new Model(this)));
        setMessageTitle(new StringResourceModel("messageTitle", this, new Model(this)));
        // Label and access key come from the navigation configuration.
        addAction(new BookmarkableActionLink(DatenlaborApplication.get().getHomePage(), null, getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome()));
        setSupportInfoVisible(true);
    }

    // Methods ***************************************************************************************************
    @Override
    protected void configureResponse(WebResponse response) {
        // The inherited response setup runs first, then the status is written directly on the
        // servlet container's response; the cast requires a servlet container.
        super.configureResponse(response);
        ((HttpServletResponse) getRequestCycle().getResponse().getContainerResponse()).setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    @Override
    public boolean isVersioned() {
        return false;
    }

    @Override
    public boolean isErrorPage() {
        return true;
    }
}
