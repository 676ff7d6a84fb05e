/*
 * Holds the edit and delete role lists and permission flags for one content item; setters fill
 * them, getters return them, and the display getters format the role arrays through Roles.
 */
package dlab.memyak.document.data;

import dlab.api.content.ocm.IDeleteAccessInfo;
import dlab.api.content.ocm.IEditAccessInfo;
import dlab.directory.Roles;

/**
 * Stellt Informationen über die Zugriffsrechte auf einen Inhalt bereit.
 * 
 */
public class AccessRights implements IEditAccessInfo, IDeleteAccessInfo
{

	private static final long serialVersionUID = 1L;

	/** Für den Editier-Zugriff zugelassene Rollen */
	private String[] editorAccessRoles;
	/** Für das Löschen zugelassene Rollen */
	private String[] removeAccessRoles;

	/**
	 * Boxed Boolean stays null until setAllowedToEdit runs, and isAllowedToEdit unboxes it, which
	 * throws a NullPointerException before then.
	 */
	private Boolean allowedToEdit;

	/**
	 * Same rule: setAllowedToRemove must run before isAllowedToRemove is read.
	 */
	private Boolean allowedToRemove;

	public String getNodeEditAccessDisplayRoles()
	{
		return new Roles(getNodeEditAccessRoles()).toString();
	}

	public String[] getNodeEditAccessRoles()
	{
		// The stored array itself is returned, so changes made through it show here.
		return editorAccessRoles;
	}

	public String getNodeDeleteAccessDisplayRoles()
	{
		return new Roles(getNodeDeleteAccessRoles()).toString();
	}

	public String[] getNodeDeleteAccessRoles()
	{
		return removeAccessRoles;
	}

	public boolean isAllowedToEdit()
	{
		return allowedToEdit;
	}

	public boolean isAllowedToRemove()
	{
		return allowedToRemove;
	}

	public void setAllowedToEdit(boolean allowedToEdit)
	{
		this.allowedToEdit = allowedToEdit;
	}

	public void setAllowedToRemove(boolean allowedToRemove)
	{
		this.allowedToRemove = allowedToRemove;
	}

	public void setNodeEditAccessRoles(String[] roles)
	{
		editorAccessRoles = roles;
	}

	public void setNodeDeleteAccessRoles(String[] roles)
	{
		removeAccessRoles = roles;
	}

}
