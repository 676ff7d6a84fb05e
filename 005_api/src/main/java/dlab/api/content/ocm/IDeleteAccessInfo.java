/*
 * Removal-allowed flag built on delete access roles; its setter is transient content.
 */
package dlab.api.content.ocm;

public interface IDeleteAccessInfo extends INodeDeleteAccessRoles
{

	public static final String ALLOWED_TO_REMOVE = "allowedToRemove";

	@IgnoredContent
	public boolean isAllowedToRemove();

	@TransientContent
	public void setAllowedToRemove(boolean allowed);

}
