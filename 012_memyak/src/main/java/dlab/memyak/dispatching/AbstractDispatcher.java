/*
 * Base page for dispatchers that route a request to a workspace or document named in the page
 * parameters. The static workspace-existence check and the READ access check log failures and
 * answer false instead of throwing, so constructors can branch on them. The two factories build
 * message pages for a missing workspace or a missing document, each with a single navigation
 * action. The document variant navigates back through getWorkspaceName, which subclasses may
 * override.
 */
package dlab.memyak.dispatching;

import dlab.api.content.access.IAccessManager;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceName;
import dlab.util.text.TextMessage;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.message.MessagePage;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractDispatcher extends DatenlaborPage
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AbstractDispatcher.class);
	
	public AbstractDispatcher()
	{
	}
	
    public AbstractDispatcher(PageParameters parameters)
    {
    	super(parameters);
    }
    
	public IWorkspaceService<?,?> getWorkspaceService()
    {
    	return MemyakApplication.get().getWorkspaceService();
    }

	/**
	 * Titles and text come from the noSuchWorkspace resource keys, looked up relative to this
	 * page. The message model wraps this page, so the message text can use its properties. The
	 * only action leads to the application home page.
	 */
	public  MessagePage createWorkspaceNotFoundMessage()
    {
    	MessagePage message = new MessagePage();
    	message.setSupportInfoVisible(true);
    	message.setPageTitle((IModel) new StringResourceModel("noSuchWorkspaceTitle", this, null));
    	message.setMessageTitle((IModel) new StringResourceModel("noSuchWorkspaceTitle", this, null));
    	message.setMessage((IModel) new StringResourceModel("noSuchWorkspaceMessage", this, new Model<AbstractDispatcher>(this)));
		message.addAction(new ActionLink(getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome())
		{
			private static final long serialVersionUID = 1L;

			public void onClick()
			{
				setResponsePage(DatenlaborApplication.get().getHomePage());
			}
		});
    	return message;
    }
	
	/**
	 * Built like the workspace message but from the noSuchDocument keys. Its action reopens the
	 * workspace of this page instead of going home.
	 */
	public  MessagePage createDocumentNotFoundMessage()
    {
    	MessagePage message = new MessagePage();
    	message.setSupportInfoVisible(true);
    	message.setPageTitle((IModel) new StringResourceModel("noSuchDocumentTitle", this, null));
    	message.setMessageTitle((IModel) new StringResourceModel("noSuchDocumentTitle", this, null));
    	message.setMessage((IModel) new StringResourceModel("noSuchDocumentMessage", this, new Model<AbstractDispatcher>(this)));
		message.addAction(new ActionLink(getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome())
		{
			private static final long serialVersionUID = 1L;

			public void onClick()
			{
		    	// Qualified with the outer instance, so an override of getWorkspaceName, such as
		    	// the one in DocumentDispatcher, chooses the target workspace.
		    	setResponsePage(WorkspaceDispatcher.class, new ContentLocator(AbstractDispatcher.this.getWorkspaceName()));
			}
		});
    	return message;
    }

	public String getWorkspaceName()
	{
    	// Parsed again from the page parameters on each call rather than cached.
    	return new WorkspaceName(getPageParameters()).getWorkspaceName();
	}

    /**
     * Verifies workspace existence without throwing an
     * exception if workspace does not exist or does not exist
     * any more.
     */
    public static boolean hasWorkspace(String workspaceName)
    {
    	try
    	{
    		return DatenlaborApplication.get().getRepository().hasWorkspace(workspaceName);
    	}
    	catch (Throwable e)
    	{
    		// Catching Throwable means even errors from the repository are logged and reported as
    		// a missing workspace.
    		logger.error("Failure detecting workspace existence for "
    				+TextMessage.message("workspace", workspaceName), e);
    		return false;
    	}
    }

    /**
     * Verifies workspace access without throwing an
     * exception if failure occurs.
     */
    public boolean isAllowedToAccessWorkspace(String workspaceName)
    {
    	try
    	{
    		// Checks the current user's READ right on the named workspace. Exceptions are logged
    		// and count as denied, while errors still propagate because only Exception is caught.
    		return getAccessManager().isAllowedTo(IAccessManager.Operation.READ, workspaceName, getUser());
    	}
    	catch (Exception e)
    	{
    		logger.error("Failure detecting workspace access rights for "
    				+TextMessage.message("workspace", getWorkspaceName()), e);
    		return false;
    	}
    }	


}
