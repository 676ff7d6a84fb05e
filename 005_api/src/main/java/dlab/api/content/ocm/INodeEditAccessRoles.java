package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * A component interface which provides node specific access roles.
 * 
 *
 */
public interface INodeEditAccessRoles extends Serializable
{

	/**
	 * Edit roles are kept apart from general access roles.
	 */
	public String[] getNodeEditAccessRoles();

	public void setNodeEditAccessRoles(String[] nodeEditAccessRoles);

	@IgnoredContent
	public String getNodeEditAccessDisplayRoles();

}
