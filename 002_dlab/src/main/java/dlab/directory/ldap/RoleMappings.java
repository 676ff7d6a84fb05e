/*
 * Keeps role mappings in a TreeSet ordered by role name and turns group names into the roles whose
 * mappings list them. mapGroupDnsToRoles merges the per-group results of mapGroupDnToRoles. Adding
 * a mapping with a null role name fails, because TreeSet ordering calls compareTo, which throws.
 */
package dlab.directory.ldap;

import dlab.api.directory.ldap.IRoleMapping;
import dlab.api.directory.ldap.IRoleMappings;
import dlab.api.user.IRoles;
import dlab.directory.Roles;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Container class of the role mappings.
 */
public class RoleMappings
    extends TreeSet<IRoleMapping>
    implements IRoleMappings
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRoleMappings(final Set<IRoleMapping> roleMappings)
    {
        // Clearing first makes this a replace, not a merge; a null argument leaves the set empty.
        clear();
        if (roleMappings != null)
        {
            for (IRoleMapping _roleMapping : roleMappings)
            {
                // A mapping whose role name matches one already present is dropped, because
                // TreeSet treats compareTo zero as a duplicate.
                add(_roleMapping);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRoles mapGroupDnsToRoles(final Collection<String> groupDns)
    {
        IRoles _roles = new Roles();
        if (groupDns != null)
        {
            for (String _groupDn : groupDns)
            {
                _roles.addAll(mapGroupDnToRoles(_groupDn));
            }
        }
        return _roles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRoles mapGroupDnToRoles(final String groupDn)
    {
        IRoles _roles = new Roles();

        if (groupDn != null)
        {
            // Every mapping is checked, so a group listed under two mappings yields both roles;
            // matching is exact and case-sensitive.
            for (IRoleMapping _mapping : this)
            {
                if (_mapping.getMappedGroups() != null)
                {
                    if (_mapping.getMappedGroups().contains(groupDn))
                    {
                        _roles.add(_mapping.getRoleName());
                    }
                }
            }
        }

        return _roles;
    }
}
