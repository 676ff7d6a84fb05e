package dlab.directory;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal that is nothing but its name, e.g. a role or a group member.
 */
public class SimplePrincipal implements Principal, Serializable {
	/*########################################################
	 * MEMBERS
	 ######################################################*/
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** name */
	private final String name;
	
	
	/*########################################################
	 * CONSTRUCTORS
	 ######################################################*/
	/**
	 * Creates a principal with the given name.
	 * 
	 * @param name	name of the principal
	 */
	public SimplePrincipal(String name) {
		this.name = name;
	}
	
	
	/*########################################################
	 * PUBLIC
	 ######################################################*/
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		// Equal to any SimplePrincipal, subclasses included, with the same name; names are
		// compared case-sensitively.
		if (!(other instanceof SimplePrincipal)) return false;
		String _name = ((SimplePrincipal) other).getName();
		// Two principals without a name are equal.
		return (this.name == null) ? _name == null : this.name.equals(_name);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return this.name;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Hashes the name alone, matching equals; 0 when there is no name.
		return (this.name == null) ? 0 : this.name.hashCode();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Null when the principal has no name.
		return this.name;
	}
}
