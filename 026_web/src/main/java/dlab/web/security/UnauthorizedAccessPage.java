package dlab.web.security;

import dlab.web.actions.ActionLink;
import dlab.web.message.MessagePage;

import javax.servlet.http.HttpServletResponse;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.http.WebResponse;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Standard 403 (forbidden) page for all pages in the portal.
 * <p>
 * When the user is denied access to a secured resource he will be redirected here.
 *
 */
public class UnauthorizedAccessPage extends MessagePage {

    private static final long serialVersionUID = 1L;


    /**
     * Constructor.
     */
    public UnauthorizedAccessPage() {
        init();
    }

    /**
     * Constructor.
     *
     * @param parameters  a list of parameters to construct a page from
     */
    public UnauthorizedAccessPage(final PageParameters parameters) {
        super(parameters);
        init();
    }

    /** {@inheritDoc} */
    @Override
    protected void configureResponse(WebResponse response) {
        super.configureResponse(response);
        // The container response is cast directly to the servlet type, so this page only works
        // when running inside a servlet container.
        HttpServletResponse httpResponse = (HttpServletResponse) getRequestCycle().getResponse().getContainerResponse();
        // Forces HTTP 403 on every render so clients and crawlers see the denial even though a
        // normal page body is shown.
        httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
    }

    /**
     * Initialize this page by setting its titles, message and the action that leads back or home.
     */
    private void init() {
        // Each title and message is resolved against this page's resource bundle, with the page
        // itself as the model for any property placeholders in the text.
        setPageTitle(new StringResourceModel("unauthorizedPageTitle", this, new Model<UnauthorizedAccessPage>(this)));
        setMessageTitle(new StringResourceModel("unauthorizedTitle", this, new Model<UnauthorizedAccessPage>(this)));
        setMessage(new StringResourceModel("unauthorizedNoResource", this, new Model<UnauthorizedAccessPage>(this)));
        setSupportInfoVisible(true);

        // With a response page configured the link offers "back", otherwise "home"; the label and
        // access key must be picked by the same test so they stay paired.
        addAction(new ActionLink(
                hasResponseConfigured() ? getNavigationConfig().getLabelBack() : getNavigationConfig().getLabelHome(),
                hasResponseConfigured() ? getNavigationConfig().getAccessKeyBack() : getNavigationConfig().getAccessKeyHome()) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick() {
                // Delegates navigation to the message page, which returns to the configured
                // response or to the home page.
                UnauthorizedAccessPage.this.activateResponse();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean isErrorPage() {
        // Lets the framework treat this page as an error page, so it is not kept as a regular
        // navigable page.
        return true;
    }
}
