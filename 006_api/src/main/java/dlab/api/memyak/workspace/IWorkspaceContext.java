package dlab.api.memyak.workspace;

import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;

import java.io.Serializable;

/**
 * This interface defines a context of a specific workspace containing configuration settings that need to be shared
 * during session, e.g. column configuration per workspace.
 */

public interface IWorkspaceContext extends Serializable
{
	/**
	 * Gets the current view.
	 * 
	 * @return The current view.
	 */
	
	public IView getActiveView();
	
	/**
	 * Gets the active view content path, that is, defines the start path (starting from workspace root path)
	 * for scoping the result view.
	 * 
	 * @return The content path.
	 */
	
	public String getActiveViewContentPath();
	
	/**
	 * Gets the active view generic parameter. This is used by polymorphic implementations to add variable
	 * properties.
	 * 
	 * @return The parameter string.
	 */
	
	public String getActiveViewGenericParameter();
	
	/**
	 * Gets the active view items per page value, that is, defines the number of items per page to be shown
	 * if the result view content supports paging.
	 * 
	 * @return The items.
	 */
	
	public Integer getActiveViewItemsPerPage();
	
	/**
	 * Gets the active view page number, that is, defines the page number to be shown
	 * if the result view content supports paging.
	 * 
	 * @return The page number.
	 */
	
	public Integer getActiveViewPage();
	
	/**
	 * Gets the active view query string. This is the string that is typed in by the user or given by a shortcut.
	 * This query string is passed to the view content provider.
	 * 
	 * @return The query string.
	 */
	
	public String getActiveViewQuery();

	/**
	 * Gets the active view scope, that is, defines the start path (starting from workspace root path)
	 * for scoping the result view.
	 * 
	 * @return The scope object.
	 * 
	 * @see Scope
	 */
	
	public Scope getActiveViewScope();
	
	/**
	 * Gets the default or workspace related view. 
	 * 
	 * @return The default view.
	 */
	
	public IView getDefaultView();
	
	/**
	 * Gets the name of the current workspace.
	 * 
	 * @return The current workpsace.
	 */
	
	public String getWorkspaceName();
	
	/**
	 * Sets the current view.
	 * 
	 * @param activeView The current view to be set.
	 */
	
	public void setActiveView(IView activeView);

	/**
	 * Sets the active view content path, that is, defines the start path (starting from workspace root path)
	 * for scoping the result view.
	 * 
	 * @param activeViewContentPath The content path to be set.
	 */
	
	public void setActiveViewContentPath(String activeViewContentPath);

	/**
	 * Sets the active view generic parameter. This is used by polymorphic implementations to add variable
	 * properties.
	 * 
	 * @param activeViewGenericParameter The parameter string.
	 */
	
	public void setActiveViewGenericParameter(String activeViewGenericParameter);

	/**
	 * Sets the active view items per page value, that is, defines the number of items per page to be shown
	 * if the result view content supports paging.
	 * 
	 * @param activeViewItemsPerPage The items.
	 */
	
	public void setActiveViewItemsPerPage(Integer activeViewItemsPerPage);
	
	/**
	 * Sets the active view page number, that is, defines the page number to be shown
	 * if the result view content supports paging.
	 * 
	 * @param activeViewPage The page number.
	 */
	
	public void setActiveViewPage(Integer activeViewPage);
	
	/**
	 * Sets the active view query string. This is the string that is typed in by the user or given by a shortcut.
	 * This query string is passed to the view content provider.
	 * 
	 * @param activeViewQuery The query string. Ensure that this string is not modified afterwards!
	 */
	
	public void setActiveViewQuery(String activeViewQuery);

	/**
	 * Sets the active view scope, that is, defines the start path (starting from workspace root path)
	 * for scoping the result view.
	 * 
	 * @param activeViewScope The scope object to be set.
	 * 
	 * @see Scope
	 */
	
	public void setActiveViewScope(Scope activeViewScope);
	
	/**
	 * Sets the default or workspace related view.
	 * 
	 * @param defaultView Th provided view.
	 */
	
	public void setDefaultView(IView defaultView);

	/**
	 * Sets the name of the current workspace.
	 * 
	 * @param workspaceName The current workpsace.
	 */
	
	public void setWorkspaceName(String workspaceName);
}
