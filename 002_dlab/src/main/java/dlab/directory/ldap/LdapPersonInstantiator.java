/*
 * Supplies the LDAP person implementation to code that only holds the instantiator interface.
 */
package dlab.directory.ldap;

import dlab.api.directory.ldap.ILdapPerson;
import dlab.api.directory.ldap.IPersonInstantiator;

/**
 * Instantiator of persons.
 */
public class LdapPersonInstantiator
    implements IPersonInstantiator<ILdapPerson>
{

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public ILdapPerson instantiatePerson()
    {
        // Each call returns a new, separate person, so no person state is shared between callers.
        return new LdapPerson();
    }
}
