/*
 * Checks that RoleMappings turns LDAP group DNs into roles, using mappings built from a role name
 * and its group DNs.
 */
package dlab.directory.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dlab.api.directory.ldap.IRoleMapping;
import dlab.api.user.IRoles;
import dlab.directory.SimplePrincipal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RoleMappingsTest {

	private static RoleMapping mapping(String role, String... groupDns) {
		RoleMapping _mapping = new RoleMapping();
		_mapping.setRoleName(role);
		for (String _dn : groupDns) {
			_mapping.addMappedGroupDn(_dn);
		}
		return _mapping;
	}

	@Test
	public void mapsGroupsToRoles() {
		RoleMappings _mappings = new RoleMappings();
		Set<IRoleMapping> _set = new HashSet<IRoleMapping>();
		_set.add(mapping("admin_role", "cn=admins,ou=groups"));
		// The test expects this role to be found as "editor", while its member principal carries
		// the whole name upper-cased.
		_set.add(mapping("Editors (editor)", "cn=admins,ou=groups", "cn=authors,ou=groups"));
		_mappings.setRoleMappings(_set);

		// Only the authors group is mapped, and only to the editor role; the guests group maps to
		// nothing, so exactly one role results.
		IRoles _roles = _mappings.mapGroupDnsToRoles(Arrays.asList("cn=authors,ou=groups", "cn=guests,ou=groups"));
		assertEquals(1, _roles.size());
		assertTrue(_roles.contains("editor"));
		assertFalse(_roles.contains(IRoles.ADMIN_ROLE));

		_roles = _mappings.mapGroupDnToRoles("cn=admins,ou=groups");
		// The admins group is in both mappings, so both roles come back, and the lookup is
		// expected to ignore case.
		assertTrue(_roles.containsAll((Iterable<String>) Arrays.asList(IRoles.ADMIN_ROLE, "EDITOR")));
		// the roles are a group of role principals
		assertTrue(_roles.isMember(new SimplePrincipal("Admin_Role")));
		// SimplePrincipal compares names exactly, so the members must be the upper-cased full role
		// names.
		assertEquals(new HashSet<Object>(Arrays.asList(new SimplePrincipal("ADMIN_ROLE"), new SimplePrincipal("EDITORS (EDITOR)"))),
			new HashSet<Object>(java.util.Collections.list(_roles.members())));
	}
}
