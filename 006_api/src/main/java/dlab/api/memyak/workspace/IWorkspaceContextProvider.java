package dlab.api.memyak.workspace;

import dlab.api.content.ocm.IgnoredContent;

/**
 * This interface defines access methods to get an <code>IWorkspaceContext</code> object for a specific context.
 * 
 * @see IWorkspaceContext
 */

public interface IWorkspaceContextProvider
{
	/**
	 * Gets the workspace context object which is related to this context.
	 * 
	 * @return The <code>IWorkspaceContext</code> object.
	 */
	
	@IgnoredContent
	public IWorkspaceContext getWorkspaceContext();
}
