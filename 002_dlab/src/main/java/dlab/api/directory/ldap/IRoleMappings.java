package dlab.api.directory.ldap;

import dlab.api.user.IRoles;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * Role mappings - interface.
 */
public interface IRoleMappings extends Serializable, Set<IRoleMapping> {
	/**
	 * Sets the role mappings.
	 * @param roleMappings the role mappings.
	 */
	public void setRoleMappings(Set<IRoleMapping> roleMappings);

	/**
	 * Maps the specified groups DNs to roles.
	 * @param groupDns the group distinguished names.
	 * @return the roles.
	 */
	public IRoles mapGroupDnsToRoles(Collection<String> groupDns);

	/**
	 * Maps the specified group DN to roles.
	 * @param groupDn the group distinguished name.
	 * @return the roles.
	 */
	public IRoles mapGroupDnToRoles(String groupDn);
}
