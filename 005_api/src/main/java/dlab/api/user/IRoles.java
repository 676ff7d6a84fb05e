package dlab.api.user;

import java.io.Serializable;
import java.util.Set;

/**
 * Role set that is also an IGroup, so it can serve as a principal group as well as
 * a plain string set.
 */
public interface IRoles extends Set<String>, IGroup, Cloneable, Serializable
{
	public static final String AUTHENTICATED_ROLE = "AUTHENTICATED_ROLE";
	public static final String ANONYMOUS_ROLE = "ANONYMOUS_ROLE";
	public static final String ADMIN_ROLE = "ADMIN_ROLE";

	/**
	 * Array and Iterable overloads sit beside the inherited Set methods.
	 */
	boolean addAll(String[] roleNames);

	/**
	 * Covariant clone so callers get an IRoles without casting.
	 */
	IRoles clone();

	boolean containsAll(Iterable<String> roleNames);

	boolean containsAny(Iterable<String> roleNames);

	void set(Iterable<String> roleNames);

	void set(IRoles roles);

	/**
	 * Sets the roles from one string of role names.
	 */
	void set(String roleNamesString);

	void set(String[] roleNames);

	void setName(String name);
}
