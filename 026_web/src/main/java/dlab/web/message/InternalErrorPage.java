/*
 * Error page shown after an internal failure. Every construction logs an error, adding the user's
 * id when the session is authenticated, and then fills the inherited title, message and action
 * slots. Each constructor passes its response target to MessagePage, whose own setup has already
 * created the labels and panels before init runs here.
 */
package dlab.web.message;

import dlab.api.web.page.IgnoreAuthentication;
import dlab.util.text.TextMessage;
import dlab.web.actions.ActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic error page.
 */
@IgnoreAuthentication
public class InternalErrorPage extends MessagePage
{
	private static final Logger logger = LoggerFactory.getLogger(InternalErrorPage.class);

	private static final long serialVersionUID = 1L;

    public InternalErrorPage()
    {
        super();
    
        init();
    }

    public InternalErrorPage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
    {
        super(responsePageClass, responseParameters);

        init();
    }

    public InternalErrorPage(Page responsePage)
    {
        super(responsePage);

        init();
    }
    
	/**
	 * Always true, marking this page as an error page.
	 */
	public boolean isErrorPage()
	{
		return true;
	}

	private void init()
	{
		// Log access to this page.
		logger.error("Internal server error page displayed to the user " +
		(DatenlaborSession.get().isAuthenticated() ? TextMessage.uidMessage(DatenlaborSession.get().getUserId()) : ""));

		StringBuilder message = new StringBuilder();
		
		// Both keys resolve against this page, with the page itself as the model for the resource
		// strings.
		setPageTitle(new StringResourceModel("internalErrorPageTitle", this, new Model<InternalErrorPage>(this)));
		setMessageTitle(new StringResourceModel("internalErrorTitle", this, new Model<InternalErrorPage>(this)));
		setMessage(message.toString());

		// The Home label and access key come from the navigation config; clicking the link calls
		// activateResponse.
		addAction(new ActionLink(getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick()
			{
				activateResponse();
			}
		});
		
		// The support block still appears only when a support contact is configured, as
		// MessagePage.isSupportInfoVisible also requires.
		setSupportInfoVisible(true);
	}
}
