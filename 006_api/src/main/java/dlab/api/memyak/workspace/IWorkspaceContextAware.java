package dlab.api.memyak.workspace;

import dlab.api.content.ocm.IgnoredContent;

/**
 * This interface defines access methods for getting as well as setting the workspace context.
 * 
 * @see IWorkspaceContext
 */

public interface IWorkspaceContextAware extends IWorkspaceContextProvider
{
	/**
	 * Sets the workspace context object to be used. 
	 * 
	 * @param workspaceContext An <code>IWorkspaceContext</code> object.
	 */
	
	@IgnoredContent
	public void setWorkspaceContext(IWorkspaceContext workspaceContext);	
}
