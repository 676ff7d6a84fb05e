package dlab.directory.ldap;

import dlab.api.directory.ldap.ILdapPerson;

import javax.security.auth.callback.Callback;

/**
 * Callback needed by LDAP for user and password.
 */
public class PersonCallback
    implements Callback
{

    /**
     * Password
     */
    private String password;

    /**
     * Person.
     */
    private ILdapPerson person;

    /**
     * Method that gets the password.
     * @return The password.
     */
    public String getPassword()
    {
        // The password is kept exactly as set and is not encoded here. It is null until set.
        return password;
    }

    /**
     * Method that gets the person.
     * @return The person.
     */
    public ILdapPerson getPerson()
    {
        // The callback carries both values from the handler to the LDAP login. Either is null
        // until set.
        return person;
    }

    /**
     * Method that sets the password.
     * @param password The new password.
     */
    public void setPassword(final String password)
    {
        this.password = password;
    }

    /**
     * Method that sets the person.
     * @param person The new person.
     */
    public void setPerson(final ILdapPerson person)
    {
        this.person = person;
    }
}
