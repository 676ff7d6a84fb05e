/*
 * Adds delete access roles, with a display string, to the edit access roles.
 */
package dlab.api.content.ocm;

public interface INodeDeleteAccessRoles extends INodeEditAccessRoles
{

	public String[] getNodeDeleteAccessRoles();

	public void setNodeDeleteAccessRoles(String[] nodeDeleteAccessRoles);

	@IgnoredContent
	public String getNodeDeleteAccessDisplayRoles();

}
