package dlab.directory;

import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.api.user.User;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessageMap;

import java.util.Iterator;

/**
 * Person Representation
 */
public class Person extends User implements IPerson {
	
	/*##########################################################################
	 * STATIC
	 *########################################################################*/
	/**
	 * Compose the displayname from provided parameters.
	 * 
	 * @param givenName	givenname
	 * @param surname	surname
	 * @param userId	user id	
	 * 
	 * @return DisplayName (human readable name)
	 */
	public static String getDisplayName(String givenName, String surname, String userId) {
		// Given name and surname are joined with one space, and the user id is used only when both
		// names are missing or empty. For example ("Ada", "Lovelace", "al") gives "Ada Lovelace",
		// (null, "", "al") gives "al", and (null, null, null) gives null.
		StringBuilder _displayName = new StringBuilder();
		if (givenName != null) _displayName.append(givenName);
		if (surname != null) {
			if (_displayName.length() > 0) _displayName.append(" ");
			_displayName.append(surname);
		}
		if (_displayName.length() == 0) {
			if (userId != null) _displayName.append(userId);
		}
		// Null is returned instead of an empty string, so callers must handle null.
		return (_displayName.length() > 0)? _displayName.toString() : null;
	}
	/**
	 * Returns the displayname followed by the user id in parentheses.
	 * 
	 * @param person	person
	 * 
	 * @return DisplayName (user id)
	 */
	public static String getPersonString(IPerson person) {
		Arg.notNull(person, "person");
		StringBuilder _name = new StringBuilder();
		_name.append(person.getDisplayName());
		_name.append(" ").append("(").append(person.getUserId()).append(")");
		return _name.toString();
	}
	/**
	 * Returns the displayname followed by the user id in parentheses.
	 * 
	 * @param givenName	given or first name
	 * @param surname	surname or last name
	 * @param uid		user id
	 * 
	 * @return DisplayName (user id)
	 */
	public static String getPersonString(String givenName, String surname, String uid) {
		StringBuilder _name = new StringBuilder();
		// If no display name can be built, StringBuilder appends the text "null". For example
		// (null, null, null) gives "null (null)".
		_name.append(getDisplayName(givenName, surname, uid));
		_name.append(" ").append("(").append(uid).append(")");
		return _name.toString();
	}
	/*##########################################################################
	 * MEMBERS
	 *########################################################################*/
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/*##########################################################################
	 * VARIABLES
	 *########################################################################*/
	/** If this user is authenticated or not. */
	private boolean authenticated;
	/** First name or Given Name */
	private String givenName;
	/** Mail Address */
	private String mail;
	/** 
	 * Roles of this Person
	 * This is either AUTHENTICATED_ROLE or ANONYMOUS_ROLE.
	 * If the Person is AUTHENTICATED, the roles will be extended.
	 */
	private IRoles roles;
	/** Last name or Sur name */
	private String surname;
	
	
	/*##########################################################################
	 * CONSTRUCTORS
	 *########################################################################*/
	/**
	 * Creates an instance of Person.
	 */
	public Person() {
		super();
	}
	
	
	/*##########################################################################
	 * PUBLIC
	 *########################################################################*/
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName() {
		return Person.getDisplayName(getGivenName(), getSurname(), getUserId());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGivenName() {
		return this.givenName;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMailAddress() {
		return this.mail;
	}
	/**
	 * {@inheritDoc}
	 */
	public IRoles getRoles() {
		// Reading the roles also changes them. Each call creates the Roles object if it is missing
		// and leaves exactly one of AUTHENTICATED_ROLE and ANONYMOUS_ROLE in it, depending on the
		// current flag.
		if (this.roles == null) this.roles = new Roles();
		if (this.isAuthenticated()) {
			this.roles.add("AUTHENTICATED_ROLE");
			this.roles.remove("ANONYMOUS_ROLE");
		} else if (!this.isAuthenticated()) {
			this.roles.add("ANONYMOUS_ROLE");
			this.roles.remove("AUTHENTICATED_ROLE");
			if (getUserId() != null) this.roles.remove(getUserId().toUpperCase());
		}
		// An authenticated user also gets their upper-cased user id as a role. This entry is
		// removed again when the user later becomes unauthenticated.
		if (isAuthenticated() && getUserId() != null) {
			if (!this.roles.contains(getUserId().toUpperCase())) {
				this.roles.add(getUserId().toUpperCase());
			}
		}
		return this.roles;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSurname() {
		return this.surname;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getUserName() {
		// The user name is the display name, not the user id.
		return this.getDisplayName();
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean hasRole(String role) {
		// The check goes through getRoles, so the authentication roles are brought up to date
		// before the lookup.
		if (role == null || getRoles() == null)	return false;
		if (getRoles().contains(role)) return true;
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAdmin() {
		// This reads the field directly, so it neither creates nor updates roles. It gives false
		// until roles exist.
		if (this.roles != null) {
			if (this.roles.contains("ADMIN_ROLE")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isAuthenticated() {
		return this.authenticated;
	}
	/**
	 * {@inheritDoc}
	 */
	public Iterator<String> iterator() {
		return getRoles().iterator();
	}
	/**
	 * {@inheritDoc}
	 */
	public void setAdmin(boolean admin) {
		if (admin) {
			// ADMIN_ROLE is added to the same object that getRoles keeps in sync. A later setRoles
			// call replaces it.
			getRoles().add("ADMIN_ROLE");
		} else {
			getRoles().remove("ADMIN_ROLE");
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void setAuthenticated(boolean isAuthenticated) {
		this.authenticated = isAuthenticated;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMailAddress(String mail) {
		this.mail = mail;
	}
	/**
	 * {@inheritDoc}
	 */
	public void setRoles(IRoles roles) {
		// The given object is stored as it is, so later getRoles calls add entries to and remove
		// entries from the caller's instance.
		this.roles = roles;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSurname(String surname) {
		this.surname = surname;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		TextMessageMap _result = new TextMessageMap();
		_result.add("name", getName());
		_result.add("uid", getUserId());
		_result.add("givenName", getGivenName());
		_result.add("surname", getSurname());
		_result.add("mailAddress", getMailAddress());
		_result.add("isAuthenticated", isAuthenticated());
		_result.add("isAdmin", isAdmin());
		// Printing a Person calls getRoles, so it can add or remove the authentication roles.
		_result.add("roles", getRoles());
		return _result.toString();
	}
}
