package dlab.api.memyak.workspace;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.status.IStatusControler;
import dlab.api.web.page.IResponsivePage;

import java.util.Locale;

/**
 * This interface defines access methods of a component that represents an entry point to the memyak content management
 * system.
 */

public interface IWorkspacePage extends IResponsivePage, IWorkspaceConfigProvider, IWorkspaceContextProvider,
	IStatusControler, IContentLocator
{
	/**
	 * Gets the current workspace view, that is, the view with the currently displayed content.
	 * 
	 * @return The active view.
	 */
	
	public IView getActiveView();
	
	/**
	 * Gets the label of the active workspace view.
	 * 
	 * @return The label string.
	 */
	
	public String getActiveViewLabel();

	/**
	 * Gets the current content scope based on the content view configuration settings.
	 * 
	 * @return The scope.
	 */
	
	public Scope getContentScope();
	
	/**
	 * Gets the current workspace root view. In particular, this view provides the related view filter components.
	 * 
	 * @return The default view.
	 */
	
	public IView getDefaultView();
	
	/**
	 * Gets a parameter representing the generic content to be used for workspace navigation to plugins and connectors.
	 * 
	 * @return The generic query.
	 */
	
	public String getGenericParameter();
	
	/**
	 * Gets the current workspace configuration object.
	 * 
	 * @return The current workspace config.
	 */
	
	@Override
	public IWorkspaceConfig getWorkspaceConfig();

	/**
	 * Gets the workspace context object which is related to this context.
	 *
	 * @return The <code>IWorkspaceContext</code> object.
	 */
	
	@Override
	public IWorkspaceContext getWorkspaceContext();
	
	/**
	 * Gets the current workspace locale.
	 * 
	 * @return The current locale.
	 */
	
	public Locale getWorkspaceLocale();
	
	/**
	 * Gets the current workspace service object.
	 * 
	 * @return The workspace service object.
	 */
	
	public IWorkspaceService<?, ?> getWorkspaceService();
	
	/**
	 * Gets the current workspace template object.
	 * 
	 * @return The current workspace template.
	 */
	
	public IWorkspaceTemplate getWorkspaceTemplate();

	/**
	 * Checks if the current user is allowed to access this workspace.
	 * 
	 * @return If the user has access permissions the method returns true.
	 */
	
	public boolean isAllowedToAccessWorkspace();
	
	/**
	 * Checks if the current user is allowed to administrate this workspace.
	 * 
	 * @return If the user has administration permissions the method returns true.
	 */
	
	public boolean isAllowedToAdministerWorkspace();
	
	/**
	 * Checks if the current user is allowed to edit this workspace.
	 * 
	 * @return If the user has edit permissions the method returns true.
	 */
	
	public boolean isAllowedToEditWorkspace();

	/**
	 * Sets the current workspace view, that is, the view with the currently displayed content.
	 * 
	 * @param activeView The active view to be set.
	 */
	
	public void setActiveView(IView activeView);
	
	/**
	 * Sets the current content scope based on the content view configuration settings.
	 * 
	 * @param contentScope The scope object.
	 */
	
	public void setContentScope(Scope contentScope);

	/**
	 * Sets the workspace view page number.
	 *
	 * @param currentPage The page number.
	 */

	public void setCurrentPage(Integer currentPage);

	/**
	 * Sets the search text for the workspace.
	 * 
	 * @param searchQuery The query string. Please make sure that this string is not modified afterwards!
	 */
	
	public void setSearchQuery(String searchQuery);

	/**
	 * Sets the number of the workspace page results.
	 * 
	 * @param itemsPerPage The results per page.
	 */
	
	public void setItemsPerPage(Integer itemsPerPage);
}
