/*
 * Edit-allowed flag built on edit access roles; its setter is transient content.
 */
package dlab.api.content.ocm;

public interface IEditAccessInfo extends INodeEditAccessRoles
{

	public static final String ALLOWED_TO_EDIT_NAME = "allowedToEdit";

	@IgnoredContent
	public boolean isAllowedToEdit();

	@TransientContent
	public void setAllowedToEdit(boolean allowed);

}
