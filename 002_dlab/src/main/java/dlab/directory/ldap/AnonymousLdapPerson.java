package dlab.directory.ldap;

/**
 * Anonymous LDAP person - default user for logging into the application.
 */
public class AnonymousLdapPerson extends LdapPerson {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new person with user identity 'Anonymous' (not identifiable) and not authenticated.
	 */
	public AnonymousLdapPerson() {
		// Calls the superclass setter directly, since the overridden setUserId ignores its
		// argument anyway; the stored id ends up as 'Anonymous' either way.
		super.setUserId("Anonymous");
		setAuthenticated(false);
	}

	/**
	 * Always returns <code>false</code>.
	 */
	@Override
	public boolean isAuthenticated() {
		// Ignores the stored flag, so the person stays unauthenticated even if a subclass or the
		// superclass changes it.
		return false;
	}

	/**
	 * Sets the authentication status. The status is always set to <code>false</code>.
	 */
	@Override
	public void setAuthenticated(boolean authenticated) {
		super.setAuthenticated(false);
	}

	/**
	 * Returns user id as 'Anonymous' (not identifiable).
	 */
	@Override
	public String getUserId() {
		return "Anonymous";
	}

	/**
	 * The given user id is ignored. User id will be set to 'Anonymous' (not identifiable).
	 */
	@Override
	public void setUserId(String userId) {
		super.setUserId("Anonymous");
	}
}
