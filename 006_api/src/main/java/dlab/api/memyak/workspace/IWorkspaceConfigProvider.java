package dlab.api.memyak.workspace;

import dlab.api.content.ocm.IgnoredContent;

/**
 * This interface defines access methods to get an <code>IWorkspaceConfig</code> object for a specific context.
 * 
 * @see IWorkspaceConfig
 */

public interface IWorkspaceConfigProvider
{
	/**
	 * Gets the workspace configuration object which is related to this context.
	 * 
	 * @return An <code>IWorkspaceConfig</code> object.
	 */
	
	@IgnoredContent
	public IWorkspaceConfig getWorkspaceConfig();
}
