package dlab.directory.ldap;

import dlab.api.directory.ldap.ILdapPerson;
import dlab.directory.Person;
import dlab.util.text.TextMessageMap;

/**
 * Representation of an LDAP person.
 */
public class LdapPerson
    extends Person
    implements ILdapPerson
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Common name of the person.
     */
    private String commonName;

    /**
     * Distinguished name.
     */
    private String dn;

    /**
     * Relative distinguished name.
     */
    private String rdn;

    /**
     * {@inheritDoc}
     */
    @Override
    public String determineCommonName()
    {
        // The name is derived from given name, surname and user id via Person. It is used whenever
        // no explicit common name or display name is set.
        return getDisplayName(getGivenName(), getSurname(), getUserId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommonName()
    {
        // An explicit common name wins, and setting it to null restores the derived value.
        return (commonName != null ? commonName : determineCommonName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        // This uses the same fallback as the common name, so both may return the same derived
        // text.
        return (super.getDisplayName() != null ? super.getDisplayName() : determineCommonName());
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
    public void setCommonName(final String commonName)
    {
        this.commonName = commonName;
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
        // Getters are used, so the derived fallbacks appear here rather than null.
        _result.add("name", getName());
        _result.add("rdn", getRdn());
        _result.add("dn", getDn());
        _result.add("uid", getUserId());
        _result.add("givenName", getGivenName());
        _result.add("surname", getSurname());
        _result.add("commonName", getCommonName());
        _result.add("mailAddress", getMailAddress());
        _result.add("isAuthenticated", isAuthenticated());
        _result.add("roles", getRoles());

        return _result.toString();
    }
}
