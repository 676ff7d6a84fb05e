/*
 * Holds workspace admin access roles as a string array, plus a display string marked
 * IgnoredContent.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IWorkspaceAdminAccessRoles extends Serializable
{
	public String[] getWorkspaceAdminAccessRoles();

	public void setWorkspaceAdminAccessRoles(String[] workspaceAdminAccessRoles);
	
	@IgnoredContent
	public String getWorkspaceAdminAccessDisplayRoles();
}
