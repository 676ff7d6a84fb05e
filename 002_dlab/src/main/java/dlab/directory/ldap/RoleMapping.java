/*
 * Holds one role name and the set of group names that grant it, with equality, ordering and hash
 * resting on the role name alone. setRoleName upper-cases its input, so mappings whose names
 * differ only in case compare as equal. The group set stays null until setMappedGroupDns supplies
 * one or addMappedGroupDn creates it.
 */
package dlab.directory.ldap;

import dlab.api.directory.ldap.IRoleMapping;
import dlab.util.text.TextMessageMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a role mapping.
 */
public class RoleMapping
    implements IRoleMapping
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set of mapped group rdns.
     */
    Set<String> mappedGroupRdns;

    /**
     * Role name.
     */
    String roleName;

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> getMappedGroups()
    {
        // Returns null if no group was ever set or added, and returns the stored set itself, so a
        // caller's changes reach this mapping.
        return mappedGroupRdns;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRoleName()
    {
        return roleName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMappedGroupDns(final Set<String> groupDns)
    {
        // Keeps the caller's set rather than a copy; later addMappedGroupDn calls add into that
        // set.
        this.mappedGroupRdns = groupDns;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addMappedGroupDn(final String groupDn)
    {
        boolean _success = false;
        if (groupDn != null)
        {
            if (mappedGroupRdns == null)
            {
                mappedGroupRdns = new HashSet<String>();
            }

            // A duplicate name yields false, since HashSet.add leaves the set unchanged.
            _success = mappedGroupRdns.add(groupDn);
        }
        return _success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRoleName(final String role)
    {
        // For example "admin" is stored as "ADMIN"; toUpperCase uses the default locale.
        this.roleName = (role != null ? role.toUpperCase() : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        // A null role name here makes compareTo throw IllegalArgumentException instead of this
        // returning false.
        if (o instanceof IRoleMapping && compareTo((IRoleMapping) o) == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return (roleName != null ? roleName.hashCode() : 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        TextMessageMap _log = new TextMessageMap();
        _log.add("roleName", getRoleName());
        _log.add("mappedGroupRdns", getMappedGroups());

        return _log.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final IRoleMapping roleMapping)
    {
        if (roleName != null && roleMapping != null)
        {
            // A null role name on the other mapping makes String.compareTo throw
            // NullPointerException.
            return roleName.compareTo(roleMapping.getRoleName());
        }
        throw new IllegalArgumentException("Rolenames could not be compared.");
    }
}
