package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * A component interface which provides node specific access roles.
 * 
 *
 */
public interface INodeAccessRoles extends Serializable
{

	/**
	 * Gets the roles which allow access to the node.
	 * 
	 * @return
	 */
	public String[] getNodeAccessRoles();

	/**
	 * Roles are plain strings; the display form is derived and not stored.
	 */
	public void setNodeAccessRoles(String[] nodeAccessRoles);

	@IgnoredContent
	public String getNodeAccessDisplayRoles();

}
