package dlab.api.directory.ldap;

import dlab.api.user.IPerson;

/**
 * LDAP person - interface.<br>
 * The implementor must ensure bean properties are cleared upon logout to protect sensitive data, e.g. passwords and social number.<br>
 * <br>
 * The implementor can hold information about the currently logged in user, groups, and sensitive information such as passwords.<br>
 * <br>
 * The implementor must implement <code>hashCode</code> and <code>equals</code> methods.
 */
public interface ILdapPerson extends IPerson {
	/**
	 * Returns/determines the CN, common name, of this person instance, e.g. <code>cn=Administrator</code>.
	 * @return the common name.
	 * @see #setCommonName(String)
	 */
	public String determineCommonName();

	/**
	 * Returns the CN, common name, of this person instance, e.g. <code>cn=Administrator</code>.
	 * @return the common name.
	 * @see #setCommonName(String)
	 */
	public String getCommonName();

	/**
	 * Returns the DN - Distinguished Name - of this person instance, e.g. <code>cn=Administrator,ou=users,dc=dlab,dc=org</code>.
	 * @return the distinguished name.
	 * @see #setDn(String)
	 */
	public String getDn();

	/**
	 * Returns the RDN - Relative Distinguished Name - of this person instance, e.g. <code>cn=Administrator,ou=users</code>.
	 * @return the relative distinguished name.
	 * @see #setRdn(String)
	 */
	public String getRdn();

	/**
	 * Sets the CN, common name, of this person instance, e.g. <code>cn=Administrator</code>.
	 * @param commonName the common name.
	 * @throws IllegalArgumentException if 'commonName' is <code>null</code> or empty.
	 * @see #getCommonName()
	 */
	public void setCommonName(String commonName);

	/**
	 * Sets the DN - Distinguished Name - of this person instance, e.g. <code>cn=Administrator,ou=users,dc=dlab,dc=org</code>.
	 * @param dn the distinguished name.
	 * @throws IllegalArgumentException if 'dn' is <code>null</code> or empty.
	 * @see #getDn()
	 */
	public void setDn(String dn);

	/**
	 * Sets the RDN - Relative Distinguished Name - of this person instance, e.g. <code>cn=Administrator,ou=users</code>. The RDN is mostly {@link #getDn() Distinguished Name} minus the
	 * appended base DN.
	 * @param rdn the relative distinguished name.
	 * @throws IllegalArgumentException if 'rdn' is <code>null</code> or empty.
	 * @see #getRdn()
	 */
	public void setRdn(String rdn);
}
