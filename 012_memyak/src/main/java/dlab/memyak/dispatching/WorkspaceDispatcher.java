/*
 * Opens a workspace page. It loads the page for the workspace named in the parameters, chooses a
 * view, copies the path, scope, paging, query and generic parameter from a request locator onto
 * the page, and makes it the response. The view comes from an explicit view class in the request,
 * or else a default view when the request has non-default settings. Failing both, it comes from
 * the workspace's start-up view profile setting, parsed as a locator. An empty name leads home,
 * and a page that cannot be loaded or is not responsive sends anonymous users to log in and others
 * to the not-found message.
 */
package dlab.memyak.dispatching;

import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.web.page.IResponsivePage;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.startup.StartUpViewActionLink;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;

import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceDispatcher extends AbstractDispatcher
{
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceDispatcher.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Session key set to true for authenticated users each time a workspace is dispatched.
	 */
	public static final String START_UP_REDIRECTED = "startUpRedirected";
	
	public static void dispatch(PageParameters parameters)
	{
		new WorkspaceDispatcher(parameters);
	}

	/**
	 * The bare name is turned into a locator and handled by the parameter constructor.
	 */
	public static void dispatch(String workspaceName)
	{
		new WorkspaceDispatcher(workspaceName);
	}

	/**
	 * Retrieves the start-up-view expression for specified workspace.
	 */
	public static String getStartUpView(String workspaceName)
	{
		try
		{
    		// Returns null when the setting cannot be loaded. A stored value that is not a string
    		// fails the cast, which is caught and logged as well.
    		return (String) ProfileSettings.loadSetting(StartUpViewActionLink.getStartUpViewKey(workspaceName));
		}
		catch (Exception e)
		{
			logger.error("Failure loading startup view name", e);
		}
		return null;
	}
	
    public WorkspaceDispatcher(PageParameters parameters)
    {
    	super(parameters);
    	// Runs before the name check, so the flag is set even when the request ends at the home
    	// page.
    	setStartUpRedirected();
    	Page workspacePage = null;
		WorkspaceName workspaceName = new WorkspaceName(getPageParameters());
    	if (StringUtils.isEmpty(workspaceName.getWorkspaceName()))
    	{
    		// Workspace identifier is empty
    		setResponsePage(DatenlaborApplication.get().getHomePage());
    	}
    	else
    	{
			ContentResourceLocator contentLocator = new ContentResourceLocator(getPageParameters());
        	workspacePage = (Page) WorkspaceTemplate.loadWorkspacePage(
        			new WorkspaceName(getPageParameters()).getWorkspaceName());
        	// The instanceof test also rules out a null page.
        	if (workspacePage != null && workspacePage instanceof IResponsivePage)
        	{
        		// Obtain view from parameters, falling back to workspace startup view setting
        		IView view = extractView(contentLocator);
        		if (view == null)
        		{
        			String startUpView = getStartUpView(workspaceName.getWorkspaceName());
        			if (StringUtils.isNotEmpty(startUpView))
        			{
        				// The saved expression replaces the request locator entirely, so the path,
        				// scope, paging and query set below come from it too.
        				contentLocator = ContentResourceLocator.parseResource(startUpView);
        				view = extractView(contentLocator);
        			}
        		}
        		if (view != null)
        		{
            		// Activate view
            		((IWorkspacePage)workspacePage).setActiveView(view);
        		}
        		
    			((IWorkspacePage)workspacePage).setContentPath(contentLocator.getContentPath());
    			((IWorkspacePage)workspacePage).setContentScope(contentLocator.getViewScope());
    			((IWorkspacePage)workspacePage).setItemsPerPage(contentLocator.getViewItemsPerPage());
    			((IWorkspacePage)workspacePage).setSearchQuery(contentLocator.getViewQuery());
    			((IWorkspacePage)workspacePage).setGenericParameter(contentLocator.getGenericParameter());
    			((IWorkspacePage)workspacePage).setCurrentPage(contentLocator.getViewPage());
        		// Uses the reference key of whichever locator is in effect, which may be the
        		// start-up one.
        		Page responsePage = getMostRecentPage(contentLocator.getResponsePageReferenceKey());
        		((IResponsivePage)workspacePage).storeResponsePage(responsePage);
        		setResponsePage(workspacePage);
        	}
        	else
        	{
        		// Anonymous users are sent to log in first, so only authenticated users see the
        		// not-found message.
        		if (!isAuthenticated()) throw new RestartResponseAtInterceptPageException(
        				DatenlaborApplication.get().getLogInPageClass());
        		setResponsePage(createWorkspaceNotFoundMessage());
        	}
    	}
    }
    
    public WorkspaceDispatcher(String workspaceName)
    {
    	// The locator built from the name serves as the page parameters, so a name-only dispatch
    	// runs the same logic.
    	this(new ContentResourceLocator(workspaceName));
    }
    
    /**
     * Extracts view specification from page parameters.
     */
    private IView extractView(ContentResourceLocator contentLocator)
    {
    	// Returns null when nothing applies or any step fails, letting the caller fall back to the
    	// start-up view. A named class is loaded without being initialised, rejected unless it
    	// implements IView, then created through its no-argument constructor.
    	if (contentLocator.getViewClassName() != null)
    	{
    		// Instantiate view class requested
        	try
        	{
        		Class<?> viewClass = Class.forName(contentLocator.getViewClassName(), false,
        				WorkspaceDispatcher.class.getClassLoader());
        		if (!IView.class.isAssignableFrom(viewClass))
        		{
        			if (logger.isDebugEnabled())
        			{
        				logger.debug("Requested class is not a view: " + viewClass.getName());
        			}
        			return null;
        		}
        		return viewClass.asSubclass(IView.class).newInstance();
        	}
        	catch (Throwable t)
        	{
        		if (logger.isDebugEnabled())
        		{
        			logger.debug("View class could not be instantiated.", t);
        		}
        		return null;
        	}
    	}
    	else if (contentLocator.hasNonDefaultSetting())
    	{
    		// The template is found by the locator's workspace name, while the default view is
    		// requested with this page's own workspace name. A failure, including a missing
    		// template, yields null.
    		try
    		{
        		// Instantiate default view of workspace
        		IWorkspaceTemplate template = WorkspaceTemplate.loadWorkspaceTemplate(contentLocator.getWorkspaceName());
        		return template.getDefaultView(getWorkspaceName());
    		}
        	catch (Throwable t)
        	{
        		if (logger.isDebugEnabled())
        		{
        			logger.debug("View class could not be instantiated.", t);
        		}
        		return null;
        	}
    	}
    	else
    	{
    		return null;
    	}
    }
    
    private void setStartUpRedirected()
    {
    	// Only authenticated users get the flag, so anonymous visits leave the session unchanged.
    	if (getUser().isAuthenticated())
    	{
        	getSession().put(START_UP_REDIRECTED, true);
    	}
    }
}
