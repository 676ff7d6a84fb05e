package dlab.api.memyak.workspace;

import dlab.api.content.ocm.IgnoredContent;

/**
 * This interface defines access methods for getting as well as setting the workspace config.
 * 
 * @see IWorkspaceConfig
 */

public interface IWorkspaceConfigAware extends IWorkspaceConfigProvider
{
	/**
	 * Sets the workspace configuration object to be used. 
	 * 
	 * @param workspaceConfig An <code>IWorkspaceConfig</code> object.
	 */
	
	@IgnoredContent
	public void setWorkspaceConfig(IWorkspaceConfig workspaceConfig);
}
