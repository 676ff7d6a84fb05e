package dlab.directory;

import dlab.api.user.IRoles;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Roles Object
 * 	StringCompliant, for example
 * 	contains or add checks, will always try to check against extracted roles
 */
public class Roles implements IRoles {
	
	/*##########################################################################
	 * STATIC
	 *########################################################################*/
	/** Role Delimiter Left */
	public static final String LEFT_ROLE_DELIMITER = "(";
	/** Role Delimiter Right */
	public static final String RIGHT_ROLE_DELIMITER = ")";
	/**
	 * Compare two roles.
	 * 
	 * @param role1		role1
	 * @param role2		role2
	 * 
	 * @return	0 if match, diff otherwise
	 */
	public static int compareTo(String role1, String role2) {
		// Roles are compared by their extracted form, so "x (Admin)" and "ADMIN" compare as 0.
		Arg.notNull(role1, "role1");
		Arg.notNull(role2, "role2");
		return extractRole(role1).compareTo(extractRole(role2));
	}
	/**
	 * Extract the role from the enclosing delimiters, if any.
	 * 
	 * @param text	role text to extract
	 * 
	 * @return PrimaryRole
	 */
	public static String extractRole(String text) {
		if (StringUtils.isNotEmpty(text)) {
			// The first non-empty text in parentheses wins, upper-cased and trimmed. The
			// non-greedy match stops at the first ")". For example "Team (admin)" gives "ADMIN",
			// "()(ops)" gives "OPS", and "(a)(b)" gives "A".
			Pattern _pattern = Pattern.compile("(\\()(.*?)(\\))", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				if (StringUtils.isNotEmpty(_m.group(2))) {
					return StringUtils.trimWhiteSpace(_m.group(2).toUpperCase());
				}
			}
		}
		// Text without usable parentheses is used whole, upper-cased and trimmed. Null stays null.
		return (text != null)? StringUtils.trimWhiteSpace(text.toUpperCase()) : null;
	}
	/*##########################################################################
	 * MEMBERS
	 *########################################################################*/
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/*##########################################################################
	 * VARIABLES
	 *########################################################################*/
	/** roles keyed by their extracted role, sorted by key */
	private Map<String, String> roles;
	/** human readable name of this object */
	private String name;
	
	
	/*##########################################################################
	 * CONSTRUCTORS
	 *########################################################################*/
	/**
	 * Creates an instance of {@link Roles} instance.
	 */
	public Roles() {
		super();
	}
	/**
	 * Creates an instance of {@link Roles} instance.
	 * Initializes the {@link Roles} object with the roles provided.
	 */
	public Roles(IRoles roles) {
		super();
		set(roles);
	}
	/**
	 * Creates an instance of {@link Roles} instance.
	 * Initializes the {@link Roles} object with the roles provided.
	 */
	public Roles(Iterable<String> roles) {
		super();
		set(roles);
	}
	/**
	 * Creates an instance of {@link Roles} instance.
	 * Initializes the {@link Roles} object with the roles provided.
	 */
	public Roles(String roles) {
		super();
		set(roles);
	}
	/**
	 * Creates an instance of {@link Roles} instance.
	 * Initializes the {@link Roles} object with the roles provided.
	 */
	public Roles(String... roles) {
		super();
		set(roles);
	}
	
	/*##########################################################################
	 * PUBLIC
	 *########################################################################*/
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean add(String role) {
		if (!contains(role)) {
			// The key is the extracted role and the value is the trimmed original text. "Team
			// (admin)" and "admin" share the key "ADMIN", and the first text added is kept. A null
			// role would become a null TreeMap key, which throws NullPointerException.
			getRoles().put(extractRole(role), StringUtils.trimWhiteSpace(role));
			return true;
		} else {
			return false;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean addAll(Collection<? extends String> c) {
		boolean _result = false;
		if (c != null) {
			for (String role : c) {
				// The result is true when at least one role was new.
				if (this.add(role)) _result = true;
			}
		}
		return _result;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean addAll(String[] roles) {
		if (roles != null) {
			return addAll(Arrays.asList(roles));
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean addMember(Principal role) {
		if (role != null) {
			return add(role.getName());
		}
		return false;
	}
	/** 
	 * {@inheritDoc} 
	 */
	public void clear() {
		// The map is dropped and created again on the next write. Until then size is 0 and isEmpty
		// is true.
		this.roles = null;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRoles clone() {
		IRoles _clone = new Roles();
		_clone.setName(this.name);
		// The entries are added again through add, so the keys are recomputed from the stored
		// texts.
		_clone.set(this);
		return _clone;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(Object role) {
		if (role != null) {
			// Any non-String argument throws ClassCastException here.
			if (this.getRoles().containsKey(extractRole((String) role))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean containsAll(Collection<?> c) {
		if (c != null) {
			for (Object role : c) {
				if (!contains(role)) {
					return false;
				}
			}
			return true;
		}
		// A null collection counts as contained.
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean containsAll(Iterable<String> roles) {
		if (roles != null) {
			for (String _r : roles) {
				if (!contains(_r)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean containsAny(Iterable<String> roles) {
		if (roles != null) {
			for (String _r : roles) {
				if (contains(_r)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object roles) {
		boolean _equal = false;
		if (roles != null && roles instanceof IRoles) {
			// Equality and hashCode depend only on the name, never on the contents. Two unnamed
			// Roles with different roles are equal.
			_equal = this.getName().equals(((IRoles) roles).getName());
		}
		return _equal;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// The default name is stored on first read.
		if (this.name == null) this.name = "Roles";
		return this.name;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty() {
		if (this.roles == null || (this.roles != null && this.roles.isEmpty())) {
			return true;
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isMember(Principal role) {
		if (role != null) {
			return contains(role.getName());
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterator<String> iterator() {
		// Iteration follows the sort order of the extracted keys and yields the original texts.
		// For example "b", "(a) x" iterates as "(a) x", "b".
		return getRoles().values().iterator();
	}
	/** 
	 * {@inheritDoc} 
	 */
	public Enumeration<? extends Principal> members() {
		Set<Principal> _principals = new HashSet<Principal>();
		for (String _m : this) {
			_principals.add(new SimplePrincipal(_m));
		}
		return Collections.enumeration(_principals);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean remove(Object role) {
		if (contains(role)) {
			getRoles().remove(extractRole((String) role));
			return true;
		} else {
			return false;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean removeAll(Collection<?> c) {
		boolean _result = false;
		if (c != null) {
			for (Object _role : c) {
				if (this.remove(_role)) _result = true;
			}
		}
		return _result;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean removeMember(Principal role) {
		if (role != null) {
			return remove(role.getName());
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public boolean retainAll(Collection<?> c) {
		boolean _result = false;
		if (c != null) {
			// Wrapping the argument in Roles makes it match by extracted role too. Non-String
			// elements throw ClassCastException while it is built.
			Roles _c = new Roles((Iterable<String>) c);
			// iterate over a copy, roles are removed while looping
			for (String _role : new ArrayList<String>(getRoles().keySet())) {
				if (!_c.contains(_role)) {
					remove(_role);
					_result = true;
				}
			}
		}
		return _result;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void set(IRoles roles) {
		// The contents are cleared before the argument is read, so set(this) leaves the object
		// empty.
		this.clear();
		if (roles != null) {
			for (String _r : roles) {
				add(_r);
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void set(Iterable<String> roles) {
		this.clear();
		if (roles != null) {
			for (String _r : roles) {
				add(_r);
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void set(String roles) {
		this.clear();
		// The text is split on commas with any surrounding spaces, so "a , b,c" gives "a", "b",
		// "c". A null argument throws NullPointerException.
		for (String _r : roles.split("\\s*,\\s*")) {
			add(_r);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void set(String[] roles) {
		this.clear();
		if (roles != null) {
			for (String _r : roles) {
				add(_r);
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * {@inheritDoc}
	 */
	public int size() {
		// Counting does not create the map.
		return (this.roles != null)? this.roles.size() : 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public Object[] toArray() {
		return getRoles().values().toArray();
	}
	/**
	 * {@inheritDoc}
	 */
	public <T> T[] toArray(T[] a) {
		return getRoles().values().toArray(a);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder _sb = new StringBuilder();
		for (Iterator<String> _it = iterator(); _it.hasNext();) {
			_sb.append(_it.next());
			// The ", " separator matches the split in set(String), so output can be read back as
			// long as no role text contains a comma.
			if (_it.hasNext()) _sb.append(", ");
		}
		return _sb.toString();
	}
	
	/*##############################################################
	 * Private
	 *############################################################*/
	/**
	 * Returns the roles cache
	 * 
	 * @return Roles Cache (lazy init)
	 */
	private Map<String, String> getRoles() {
		if (this.roles == null) {
			// TreeMap keeps the keys sorted, which fixes the iteration order.
			this.roles = new TreeMap<String, String>();
		}
		return this.roles;
	}
}
