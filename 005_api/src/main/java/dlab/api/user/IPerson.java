/*
 * A user that also carries given name, surname, display name, mail address, roles, an admin flag
 * and an authenticated flag. The string constants name these attributes, and one gives the user ID
 * of the anonymous identity.
 */
package dlab.api.user;

import java.io.Serializable;

public interface IPerson extends IUser, Serializable
{
	/** Technical user ID for the anonymous user identity. */
	public static final String ANONYMOUS_USER_ID = "Anonymous";
	public static final String GIVEN_NAME = "givenName";
	public static final String DISPLAY_NAME = "displayName";
	public static final String SURNAME = "surname";
	public static final String MAIL_ADDRESS = "mailAddress";
	public static final String USER_ID = "userId";
	public static final String ADMIN = "admin";

	String getDisplayName();

	String getGivenName();

	String getMailAddress();

	IRoles getRoles();

	String getSurname();

	/**
	 * Checks a single role name, while getRoles and setRoles read and replace the whole role set.
	 */
	boolean hasRole(String role);

	boolean isAdmin();

	boolean isAuthenticated();

	void setAdmin(boolean admin);

	void setAuthenticated(boolean authenticated);

	void setGivenName(String givenName);

	void setMailAddress(String mailAddress);

	void setRoles(IRoles roles);

	void setSurname(String surname);
}
