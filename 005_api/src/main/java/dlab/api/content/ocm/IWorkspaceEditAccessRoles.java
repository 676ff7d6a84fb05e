/*
 * Holds workspace edit access roles as a string array, plus a display string marked
 * IgnoredContent.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IWorkspaceEditAccessRoles extends Serializable
{
	public String[] getWorkspaceEditAccessRoles();

	public void setWorkspaceEditAccessRoles(String[] workspaceEditAccessRoles);
	
	@IgnoredContent
	public String getWorkspaceEditAccessDisplayRoles();
}
