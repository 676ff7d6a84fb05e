package dlab.api.memyak.workspace;

import java.io.Serializable;

/**
 * This interface defines access methods to an accessible workspace object.
 */

public interface IAccessibleWorkspace extends Serializable
{
	/**
	 * Gets the workspace config object.
	 * 
	 * @return The object.
	 */
	
	public IWorkspaceConfig getWorkspaceConfig();
	
	/**
	 * Gets the name of the workspace.
	 * 
	 * @return The name.
	 */
	
	public String getWorkspaceName();
	
	/**
	 * Sets the workspace config object.
	 * 
	 * @param workspaceConfig The object.
	 */
	
	public void setWorkspaceConfig(IWorkspaceConfig workspaceConfig);
	
	/**
	 * Sets the name of the workspace.
	 * 
	 * @param workspaceName The name.
	 */
	
	public void setWorkspaceName(String workspaceName);
}
