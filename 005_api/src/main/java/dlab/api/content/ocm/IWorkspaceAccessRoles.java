/*
 * Holds workspace access roles as a string array, plus a display string marked IgnoredContent.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IWorkspaceAccessRoles extends Serializable
{
	public String[] getWorkspaceAccessRoles();

	public void setWorkspaceAccessRoles(String[] workspaceAccessRoles);
	
	@IgnoredContent
	public String getWorkspaceAccessDisplayRoles();
}
