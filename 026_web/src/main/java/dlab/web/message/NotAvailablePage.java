/*
 * Page telling the user that something is not available. Each constructor passes its arguments to
 * MessagePage and then, in init, sets the titles and message from resource keys, adds a Back
 * action and turns on support info.
 */
package dlab.web.message;

import dlab.api.web.page.IgnoreAuthentication;
import dlab.web.actions.ActionLink;

import org.apache.wicket.Page;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Standard not available page. 
 */
@IgnoreAuthentication
public class NotAvailablePage extends MessagePage
{
	private static final long serialVersionUID = 1L;
	
	public NotAvailablePage()
	{
		super();

		init();
	}
	
	public NotAvailablePage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
	{
		super(responsePageClass, responseParameters);

		init();
	}
	
	public NotAvailablePage(Page responsePage)
	{
		super(responsePage);

		init();
	}

	private void init()
	{
		// All three keys resolve against this page, with the page itself as the model for the
		// resource strings.
		setPageTitle(new StringResourceModel("notavailablePageTitle", this, new Model<NotAvailablePage>(this)));
		setMessageTitle(new StringResourceModel("notavailableTitle", this, new Model<NotAvailablePage>(this)));
		setMessage(new StringResourceModel("notavailableMessage", this, new Model<NotAvailablePage>(this)));

		// The Back label and access key come from the navigation config; clicking the link calls
		// activateResponse.
		addAction(new ActionLink(getNavigationConfig().getLabelBack(), getNavigationConfig().getAccessKeyBack())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick()
			{
				activateResponse();
			}
		}); 
	
		// The support block appears only when a support contact is also configured, as MessagePage
		// checks.
		setSupportInfoVisible(true);
	}
}
