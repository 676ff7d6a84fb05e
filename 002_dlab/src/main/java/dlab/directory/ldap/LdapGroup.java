package dlab.directory.ldap;

import dlab.api.directory.ldap.ILdapGroup;
import dlab.directory.SimplePrincipal;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Representation of an LDAP group.
 */
public class LdapGroup
    implements ILdapGroup
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Common name.
     */
    private String cn;

    /**
     * Distinguished name.
     */
    private String dn;
    
    /**
     * Members.
     */
    private List<String> members;
    
    /**
     * Relative distinguished name.
     */
    private String rdn;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addMember(final Principal member)
    {
        // A null member is ignored and reported as not added.
        if (member != null)
        {
            // Only the principal's name is stored. ArrayList always accepts, so duplicates are
            // kept and any non-null member returns true.
            return getMembers().add(member.getName());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object group)
    {
        boolean _equal = false;
        // Any ILdapGroup implementation is equal when its name, the DN, matches. hashCode uses the
        // same name, so the two stay consistent.
        if (group != null && group instanceof ILdapGroup)
        {
            _equal = getName().equals(((ILdapGroup) group).getName());
        }
        return _equal;
    }

    /**
     * Method that gets the common name.
     * @return The common name.
     */
    @Override
    public String getCommonName()
    {
        return cn;
    }

    /**
     * Method that gets the distinguished name.
     * @return The distinguished name.
     */
    @Override
    public String getDn()
    {
        return dn;
    }

    /**
     * Method that gets the members.
     * @return The members.
     */
    @Override
    public List<String> getMembers()
    {
        // The list is created lazily so callers never get null, even after setMembers(null).
        if (members == null)
        {
            members = new ArrayList<String>();
        }
        return members;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // A group's principal name is its DN, which equality and hashing also rely on.
        return getDn();
    }

    /**
     * Method that gets the relative distinguished name.
     * @return The relative distinguished name.
     */
    @Override
    public String getRdn()
    {
        return rdn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMember(final Principal member)
    {
        if (member != null)
        {
            return getMembers().contains(member.getName());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<? extends Principal> members()
    {
        // A fresh set is built on each call, so the enumeration is a snapshot without list order.
        // Later member changes do not show in it.
        List<String> _members = getMembers();
        Set<Principal> _principals = new HashSet<Principal>();
        for (String _m : _members)
        {
            _principals.add(new SimplePrincipal(_m));
        }
        return Collections.enumeration(_principals);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeMember(final Principal member)
    {
        if (member != null)
        {
            // List.remove drops only the first matching entry, so a name added twice is still a
            // member after one removal.
            return getMembers().remove(member.getName());
        }
        return false;
    }

    /**
     * Method that sets the common name.
     * @param cn New common name.
     */
    @Override
    public void setCommonName(final String cn)
    {
        this.cn = cn;
    }

    /**
     * Method that sets the distinguished name.
     * @param dn New distinguished name.
     */
    @Override
    public void setDn(final String dn)
    {
        this.dn = dn;
    }

    /**
     * Method that sets the members.
     * @param members New members.
     */
    @Override
    public void setMembers(List<String> members)
    {
        // The list is stored as passed, without a copy, so the caller and this group share it.
        this.members = members;
    }

    /**
     * Method that sets the relative distinguished name.
     * @param rdn New relative distinguished name.
     */
    @Override
    public void setRdn(final String rdn)
    {
        this.rdn = rdn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        TextMessageMap _result = new TextMessageMap();
        _result.add("rdn", getRdn());
        _result.add("dn", getDn());
        _result.add("commonName", getCommonName());
        // This goes through getMembers, so printing creates an empty list when none is set.
        _result.add("members", getMembers());

        return _result.toString();
    }
}
