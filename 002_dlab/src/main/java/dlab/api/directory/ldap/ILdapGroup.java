package dlab.api.directory.ldap;

import dlab.api.user.IGroup;

import java.io.Serializable;
import java.util.List;

/**
 * LDAP group - interface.<br>
 * <br>
 * The implementor must implement <code>hashCode</code> and <code>equals</code> methods.
 */
public interface ILdapGroup extends IGroup, Serializable {
	/**
	 * Compares {@link #getDn() Distinguished Name}, {@link #getRdn() Relative Distinguished Name}, {@link #getMembers() member user CNs} and {@link #getClass() class} equality.
	 * @param obj the object to compare with.
	 * @return <code>true</code> if 'obj' equals this group instance.
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj);

	/**
	 * Returns the CN, common name, of this group instance, e.g. <code>cn=Administrators</code>.
	 * @return the common name.
	 * @see #setCommonName(String)
	 */
	public String getCommonName();

	/**
	 * Returns the DN - Distinguished Name - of this group instance, e.g. <code>cn=Administrators,ou=groups,dc=dlab,dc=org</code>.
	 * @return the distinguished name.
	 * @see #setDn(String)
	 */
	public String getDn();

	/**
	 * Returns the list of member CNs, Common Names, for this group instance. If group has no members {@link java.util.Collections#emptyList()} is returned.<br>
	 * Members can also be implemented as a sub-group member, i.e. recursive group membership.
	 * @return the member CNs.
	 * @see #setMembers(List)
	 */
	public List<String> getMembers();

	/**
	 * Returns the RDN - Relative Distinguished Name - of this group instance, e.g. <code>cn=Administrators,ou=groups</code>.
	 * @return the relative distinguished name.
	 * @see #setRdn(String)
	 */
	public String getRdn();

	/**
	 * Returns the hash code of this group, using the return value from {@link #getCommonName()}.
	 * @return the hash code.
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode();

	/**
	 * Sets the CN, common name, of this group instance, e.g. <code>cn=Administrators</code>.
	 * @param commonName the common name.
	 * @throws IllegalArgumentException if 'commonName' is <code>null</code> or empty.
	 * @see #getCommonName()
	 */
	public void setCommonName(String commonName);

	/**
	 * Sets the DN - Distinguished Name - of this group instance, e.g. <code>cn=Administrators,ou=groups,dc=dlab,dc=org</code>.
	 * @param dn the distinguished name.
	 * @throws IllegalArgumentException if 'dn' is <code>null</code> or empty.
	 * @see #getDn()
	 */
	public void setDn(String dn);

	/**
	 * Sets the member CNs, Common Names, of this group instance.<br>
	 * Members can also be implemented as a sub-group member, i.e. recursive group membership.
	 * @param members the member CNs.
	 * @see #getMembers()
	 */
	public void setMembers(List<String> members);

	/**
	 * Sets the RDN - Relative Distinguished Name - of this group instance, e.g. <code>cn=Administrators,ou=groups</code>. The RDN is mostly {@link #getDn() Distinguished Name} minus the
	 * appended base DN.
	 * @param rdn the relative distinguished name.
	 * @throws IllegalArgumentException if 'rdn' is <code>null</code> or empty.
	 * @see #getRdn()
	 */
	public void setRdn(String rdn);
}
