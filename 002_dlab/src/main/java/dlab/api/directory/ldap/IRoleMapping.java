package dlab.api.directory.ldap;

import java.io.Serializable;
import java.util.Set;

/**
 * Role mapping - interface.
 */
public interface IRoleMapping extends Serializable, Comparable<IRoleMapping> {
	/**
	 * Returns the mapped groups.
	 * @return the distinguished names of groups for this role.
	 */
	public Set<String> getMappedGroups();

	/**
	 * Returns the role name.
	 * @return the role name.
	 */
	public String getRoleName();

	/**
	 * Sets the mapped groups.
	 * @param mappedGroupDns the distinguished names of groups for this role.
	 */
	public void setMappedGroupDns(Set<String> mappedGroupDns);

	/**
	 * Adds the group distinguished name for an existing mapping.
	 * @param mappedGroupDn the distinguished name of group for this role.
	 * @return <code>true</code> if mapped group was added; <code>false</code> otherwise.
	 */
	public boolean addMappedGroupDn(String mappedGroupDn);

	/**
	 * Sets the role name.
	 * @param roleName the role name.
	 */
	public void setRoleName(String roleName);
}
