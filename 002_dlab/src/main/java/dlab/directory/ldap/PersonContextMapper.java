package dlab.directory.ldap;

import dlab.api.directory.ldap.ILdapPerson;
import dlab.api.directory.ldap.IPersonContextMapper;
import dlab.api.directory.ldap.IPersonInstantiator;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;

/**
 * Context mapper for LDAP persons.
 */
public class PersonContextMapper
    implements IPersonContextMapper
{

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(PersonContextMapper.class);

    /**
     * Attribute name for the login name.
     */
    private String uidAttribute = "uid";

    /**
     * Attribute name for the given name.
     */
    private String givenNameAttribute = "givenName";

    /**
     * Attribute name for the surname.
     */
    private String surnameAttribute = "sn";

    /**
     * Attribute name for the common name.
     */
    private String commonNameAttribute = "cn";

    /**
     * Attribute name for the mail address.
     */
    private String mailAttribute = "mail";

    /**
     * Attribute name for the password.
     */
    private String passwordAttribute = "userpassword";

    /**
     * Pattern to create the relative distinguished name of a new user.
     */
    private String bindPattern = "{uid},ou=users";

    /**
     * Object classes for binding.
     */
    private String[] bindObjectClasses = DEFAULT_PERSON_BIND_OBJECTCLASSES;

    /**
     * Object classes for searching.
     */
    private String[] searchObjectClasses = DEFAULT_PERSON_SEARCH_OBJECTCLASSES;

    /**
     * Person instantiator.
     */
    private IPersonInstantiator<ILdapPerson> personInstantiator = new LdapPersonInstantiator();

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindMapping(final DirContextAdapter context, final ILdapPerson person)
    {
        // objectclass
        context.setAttributeValues("objectclass", getBindObjectClasses());

        // login name
        context.setAttributeValue(getUidAttribute(), person.getUserId());

        // mail address
        context.setAttributeValue(getMailAttribute(), person.getMailAddress());

        // common name
        if (getCommonNameAttribute() != null)
        {
            // Each value is written under the configured attribute name, so changing an attribute
            // name via its setter changes where the value is stored.
            context.setAttributeValue(getCommonNameAttribute(), person.getCommonName());
        }

        // given name
        if (getGivenNameAttribute() != null)
        {
            context.setAttributeValue(getGivenNameAttribute(), person.getGivenName());
        }

        // surname
        if (getSurnameAttribute() != null)
        {
            context.setAttributeValue(getSurnameAttribute(), person.getSurname());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createBindCn(final ILdapPerson person)
    {
        // Returns null when the person is null or already has a common name. An existing name is
        // left untouched.
        String _bindCn = null;
        if (person != null && (person.getCommonName() == null))
        {
            // Parts are trimmed and joined with one space, so given " Ann " and surname "Lee" give
            // "Ann Lee". With only one part set, that part alone is used.
            if (person.getGivenName() != null && person.getSurname() != null)
            {
                _bindCn = person.getGivenName().trim() + " " + person.getSurname().trim();
            }
            else if (person.getSurname() != null)
            {
                _bindCn = person.getSurname().trim();
            }
            else if (person.getGivenName() != null)
            {
                _bindCn = person.getGivenName().trim();
            }
            // The result is written back even when both parts are null, which leaves the common
            // name null.
            person.setCommonName(_bindCn);
        }
        return _bindCn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createBindRdn(final ILdapPerson person)
    {
        String _bindRdn = null;
        // This reads the field directly, not getBindPattern, so a null pattern yields null instead
        // of the default.
        if (person != null && bindPattern != null)
        {
            _bindRdn = bindPattern;

            // set values
            if (getUidAttribute() != null)
            {
                // Pattern "{uid},ou=users", attribute "uid" and user id "u1" give
                // "uid=u1,ou=users". Every occurrence of the placeholder is replaced.
                _bindRdn = _bindRdn.replace("{uid}", getUidAttribute() + "=" + person.getUserId());
            }
            if (getCommonNameAttribute() != null)
            {
                // "{cn}" is filled from getCommonName, so run createBindCn first for a person
                // without a common name. Otherwise string concatenation inserts "cn=null".
                _bindRdn = _bindRdn.replace("{cn}", getCommonNameAttribute() + "=" + person.getCommonName());
            }
            // The computed RDN is also stored on the person.
            person.setRdn(_bindRdn);
        }
        return _bindRdn;
    }

    /**
     * Method that gets the object classes to be used for binding.
     * @return The object classes.
     */
    @Override
    public String[] getBindObjectClasses()
    {
        // Setting null via the setter restores the default on the next read. The other attribute
        // getters behave the same way.
        if (bindObjectClasses == null)
        {
            bindObjectClasses = DEFAULT_PERSON_BIND_OBJECTCLASSES;
        }
        return bindObjectClasses;
    }

    /**
     * Method that gets the pattern to be used for binding a new user.
     * @return The pattern.
     */
    @Override
    public String getBindPattern()
    {
        if (bindPattern == null)
        {
            // This is the same default as the field initializer.
            bindPattern = "{uid},ou=users";
        }
        return bindPattern;
    }

    /**
     * Method that gets the LDAP attribute name of the common name.
     * @return The LDAP attribute name.
     */
    @Override
    public String getCommonNameAttribute()
    {
        if (commonNameAttribute == null)
        {
            commonNameAttribute = "cn";
        }
        return commonNameAttribute;
    }

    /**
     * Method that gets the LDAP attribute name of the given name.
     * @return The LDAP attribute name.
     */
    @Override
    public String getGivenNameAttribute()
    {
        if (givenNameAttribute == null)
        {
            givenNameAttribute = "givenName";
        }
        return givenNameAttribute;
    }

    /**
     * Method that gets the LDAP attribute name of the mail address.
     * @return The LDAP attribute name.
     */
    @Override
    public String getMailAttribute()
    {
        if (mailAttribute == null)
        {
            mailAttribute = "mail";
        }
        return mailAttribute;
    }

    /**
     * Method that gets the LDAP attribute name of the password.
     * @return The LDAP attribute name.
     */
    @Override
    public String getPasswordAttribute()
    {
        if (passwordAttribute == null)
        {
            passwordAttribute = "userpassword";
        }
        return passwordAttribute;
    }

    /**
     * Method that gets the object classes to be used for searching.
     * @return The object classes.
     */
    @Override
    public String[] getSearchObjectClasses()
    {
        if (searchObjectClasses == null)
        {
            searchObjectClasses = DEFAULT_PERSON_SEARCH_OBJECTCLASSES;
        }
        return searchObjectClasses;
    }

    /**
     * Method that gets the LDAP attribute name of the surname.
     * @return The LDAP attribute name.
     */
    @Override
    public String getSurnameAttribute()
    {
        if (surnameAttribute == null)
        {
            surnameAttribute = "sn";
        }
        return surnameAttribute;
    }

    /**
     * Method that gets the LDAP attribute name of the login name.
     * @return The LDAP attribute name.
     */
    @Override
    public String getUidAttribute()
    {
        if (uidAttribute == null)
        {
            uidAttribute = "uid";
        }
        return uidAttribute;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ILdapPerson instantiatePerson()
    {
        // Delegation lets a configured instantiator supply a different ILdapPerson type.
        return getPersonInstantiator().instantiatePerson();
    }

    /**
     * Maps the given directory context to a person.
     * @param context The directory context.
     * @return The person.
     */
    public Object mapFromContext(Object context)
    {
        // instantiate person
        ILdapPerson _person = instantiatePerson();

        // is context
        DirContextAdapter _context = (DirContextAdapter) context;

        // set
        try
        {
            // The context must be a DirContextAdapter, or the cast above throws
            // ClassCastException. The full DN and the name relative to the base are stored
            // separately.
            _person.setDn(_context.getNameInNamespace());
            _person.setRdn(_context.getDn().toString());
        }
        catch (Throwable _t)
        {
            // Each attribute is read in its own try, so a failure only leaves that field unset and
            // is logged. The remaining fields are still mapped and the person is always returned.
            logger.error("Failure when accessing distinguished name.", _t);
        }
        try
        {
            // An absent attribute yields null rather than an error.
            _person.setMailAddress(_context.getStringAttribute(getMailAttribute()));
        }
        catch (Throwable _t)
        {
            logger.error("Failure when accessing " + TextMessage.message("mailAttribute", getMailAttribute()) + ".", _t);
        }
        try
        {
            _person.setUserId(_context.getStringAttribute(getUidAttribute()));
        }
        catch (Throwable _t)
        {
            logger.error("Failure when accessing " + TextMessage.message("uidAttribute", getUidAttribute()) + ".", _t);
        }
        try
        {
            // The entry's common name is set explicitly, so LdapPerson's derived fallback applies
            // only when the entry has none.
            _person.setCommonName(_context.getStringAttribute(getCommonNameAttribute()));
        }
        catch (Throwable _t)
        {
            logger.error("Failure when accessing " + TextMessage.message("commonNameAttribute", getCommonNameAttribute()) + ".", _t);
        }
        try
        {
            _person.setGivenName(_context.getStringAttribute(getGivenNameAttribute()));
        }
        catch (Throwable _t)
        {
            logger.error("Failure when accessing " + TextMessage.message("givenNameAttribute", getGivenNameAttribute()) + ". ", _t);
        }
        try
        {
            _person.setSurname(_context.getStringAttribute(getSurnameAttribute()));
        }
        catch (Throwable _t)
        {
            logger.error("Failure when accessing " + TextMessage.message("surnameAttribute", getSurnameAttribute()) + ". ", _t);
        }

        return _person;
    }

    /**
     * Method that sets the object classes to be used for binding.
     * @param objectClasses The object classes for binding.
     */
    @Override
    public void setBindObjectClasses(final String[] objectClasses)
    {
        this.bindObjectClasses = objectClasses;
    }

    /**
     * Method that sets the pattern to be used for binding a new user.
     * @param pattern The pattern.
     */
    @Override
    public void setBindPattern(final String pattern)
    {
        this.bindPattern = pattern;
    }

    /**
     * Method that sets the LDAP attribute name of the common name.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setCommonNameAttribute(final String attribute)
    {
        this.commonNameAttribute = attribute;
    }

    /**
     * Method that gets the person instantiator.
     * @return The person instantiator.
     */
    @Override
    public IPersonInstantiator<ILdapPerson> getPersonInstantiator()
    {
        if (personInstantiator == null)
        {
            // The default instantiator is restored after setPersonInstantiator(null).
            personInstantiator = new LdapPersonInstantiator();
        }
        return personInstantiator;
    }

    /**
     * Method that sets the LDAP attribute name of the given name.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setGivenNameAttribute(final String attribute)
    {
        this.givenNameAttribute = attribute;
    }

    /**
     * Method that sets the LDAP attribute name of the mail address.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setMailAttribute(final String attribute)
    {
        this.mailAttribute = attribute;
    }

    /**
     * Method that sets the LDAP attribute name of the password.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setPasswordAttribute(final String attribute)
    {
        this.passwordAttribute = attribute;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPersonInstantiator(final IPersonInstantiator<ILdapPerson> instantiator)
    {
        this.personInstantiator = instantiator;
    }

    /**
     * Method that sets the object classes to be used for searching.
     * @param objectClasses The object classes to be used for searching.
     */
    @Override
    public void setSearchObjectClasses(final String[] objectClasses)
    {
        this.searchObjectClasses = objectClasses;
    }

    /**
     * Method that sets the LDAP attribute name of the surname.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setSurnameAttribute(final String attribute)
    {
        this.surnameAttribute = attribute;
    }

    /**
     * Method that sets the LDAP attribute name of the login name.
     * @param attribute The LDAP attribute name.
     */
    @Override
    public void setUidAttribute(final String attribute)
    {
        this.uidAttribute = attribute;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        TextMessageMap _result = new TextMessageMap();
        _result.add("uidAttribute", getUidAttribute());
        _result.add("givenNameAttribute", getGivenNameAttribute());
        _result.add("surnameAttribute", getSurnameAttribute());
        _result.add("commonNameAttribute", getCommonNameAttribute());
        _result.add("mailAttribute", getMailAttribute());
        _result.add("passwordAttribute", getPasswordAttribute());
        _result.add("bindPattern", getBindPattern());
        // Arrays.toString lists the contents; the array's own toString would print only its
        // identity.
        _result.add("bindObjectClasses", Arrays.toString(getBindObjectClasses()));
        _result.add("searchObjectClasses", Arrays.toString(getSearchObjectClasses()));

        return _result.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateMapping(final DirContextOperations context, final ILdapPerson person)
    {
        // objectclass
        context.setAttributeValues("objectclass", getBindObjectClasses());

        // login name
        context.setAttributeValue(getUidAttribute(), person.getUserId());

        // mail address
        context.setAttributeValue(getMailAttribute(), person.getMailAddress());

        // common name
        if (getCommonNameAttribute() != null)
        {
            // On an existing entry all mapped attributes, including the object classes above, are
            // rewritten from the person.
            context.setAttributeValue(getCommonNameAttribute(), person.getCommonName());
        }

        // given name
        if (getGivenNameAttribute() != null)
        {
            context.setAttributeValue(getGivenNameAttribute(), person.getGivenName());
        }

        // surname
        if (getSurnameAttribute() != null)
        {
            context.setAttributeValue(getSurnameAttribute(), person.getSurname());
        }

        // mail address
        if (getMailAttribute() != null)
        {
            context.setAttributeValue(getMailAttribute(), person.getMailAddress());
        }
    }
}
