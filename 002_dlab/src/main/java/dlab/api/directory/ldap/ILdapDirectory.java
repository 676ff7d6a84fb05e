package dlab.api.directory.ldap;

import dlab.api.user.IDirectory;

import java.util.List;

/**
 * LDAP directory - interface.<br>
 * The sub-implementor should declare the generic type {@link ILdapPerson} to something more specific, e.g.:<br>
 * <code>
 * public class LdapDirectory&lt;P extends {@link ILdapPerson}, G extends {@link ILdapGroup}&gt; implements {@link ILdapDirectory}&lt;P, G&gt;
 * </code>
 * @param <P> the person type (can also be an anonymous person).
 * @param <G> the group (role) type.
 */
public interface ILdapDirectory<P extends ILdapPerson, G extends ILdapGroup> extends IDirectory<P> {
	/**
	 * Adds the specified group to this directory.
	 * @param group the group to add.
	 * @return <code>true</code> if specified group was added; <code>false</code> otherwise (e.g. if group already exist).
	 */
	public boolean addGroup(G group);

	/**
	 * Authenticates a user towards the LDAP directory. The <code>userCn</code> parameter is used as-is.
	 * @param userCn the user CN (common name) to authenticate.
	 * @param password the clear text password to authenticate the user CN with.
	 * @return the the authenticated {@link ILdapPerson user} or <code>null</code> if authentication could not be completed.<br>
	 *         The identities {@link #getAnonymousPerson() anonymous person} and {@link AnonymousLdapPerson not authenticated person} should not be returned from this method,
	 *         but instead <code>null</code> should be returned, if the authentication could not be completed.
	 */
	public P authenticateByCn(String userCn, String password);

	/**
	 * Returns the base DN of the LDAP directory, e.g. <code>dc=dlab,dc=org</code>.
	 * @return the base distinguished name.
	 */
	public String getBase();

	/**
	 * Removes the specified group from this directory.
	 * @param group the group to remove.
	 * @return <code>true</code> if specified group was removed; <code>false</code> otherwise (e.g. if group couldn't be found).
	 */
	public boolean removeGroup(G group);

	/**
	 * Searches for group names within the given DN name (input RDN).
	 * @param groupDn the group distinguished name, DN, prefixed by RDN, to search for user membership within.
	 * @return the list of group names.
	 */
	public List<String> searchForGroupMembershipByDn(String groupDn);

	/**
	 * Gets the group with given commonName attribute {@link IGroupContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}, if such exists. If more than one entry is found, only the first entry is
	 * returned.
	 * @param cn the common name to search by.
	 * @return the group or <code>null</code> if group could not be searched for.
	 * @throws IllegalArgumentException if 'cn' is <code>null</code>.
	 */
	public G searchGroupByCommonName(String cn);

	/**
	 * Searches for group names.
	 * @param filter search filter.
	 * @return the list of group names.
	 * @throws IllegalArgumentException if 'filter' is <code>null</code>.
	 */
	public List<G> searchGroupsByCommonName(String filter);

	/**
	 * Gets the person with given commonName attribute {@link IPersonContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}, if such exists. If more
	 * than one entry is found, only the first entry is returned.
	 * @param cn the common name to search by.
	 * @return the person or <code>null</code> if person could not be searched for.
	 * @throws IllegalArgumentException if 'cn' is <code>null</code>.
	 */
	public P searchPersonByCommonName(String cn);

	/**
	 * Searches for persons.
	 * @param key the LDAP search key parameter.
	 * @param value the LDAP search value parameter.
	 * @return the list of persons.
	 * @throws IllegalArgumentException if 'key' or 'value' is <code>null</code>.
	 */
	public List<P> searchPersons(String key, String value);

	/**
	 * Searches for persons.
	 * @param filter search filter.
	 * @return the list of persons.
	 * @throws IllegalArgumentException if 'filter' is <code>null</code>.
	 */
	public List<P> searchPersonsByCommonName(String filter);

	/**
	 * Sets the mail for the specified LDAP directory entry. If the change is set <code>true</code> is returned if 1) a single mail (attribute value) is found 2) the old mail is different
	 * from the given. Otherwise, if no mail (attribute value) is found or several mails (attributes values) exists, <code>false</code> is returned.<br>
	 * The search for old mail is performed using RDN.
	 * @param rdn the relative distinguished name, RDN, to change the mail for.
	 * @param newMail the new mail.
	 * @return <code>true</code> if mail is changed; <code>false</code> otherwise.
	 */
	public boolean setMailByRdn(String rdn, String newMail);

	/**
	 * Sets the password for the specified LDAP directory entry.
	 * @param rdn the relative distinguished name, RDN, to change the password for.
	 * @param newPassword the new password.
	 * @return <code>true</code> if password is changed; <code>false</code> otherwise.
	 */
	public boolean setPasswordByRdn(String rdn, String newPassword);

	/**
	 * Sets the mapping between LDAP groups and roles, e.g. <code>cn=administrators</code>&lt;-&gt;<code>Administrator</code>.
	 * @param roleMappings the role mappings.
	 * @throws IllegalArgumentException if 'roleMappings' is <code>null</code>.
	 */
	public void setRoleMappings(IRoleMappings roleMappings);

	/**
	 * Updates the specified group.
	 * @param group the group to update.
	 * @return <code>true</code> if specified group was modified; <code>false</code> otherwise (e.g. if group couldn't be found or other error occurred).
	 */
	public boolean updateGroup(G group);
}
