package dlab.api.user;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A named group of principals, taking the place of <code>java.security.acl.Group</code>, which
 * Java 14 removed.
 */
public interface IGroup extends Principal
{
	/**
	 * Adds the member; returns <code>true</code> if it was not yet a member.
	 */
	boolean addMember(Principal user);

	/**
	 * Returns <code>true</code> if the principal is a member of this group.
	 */
	boolean isMember(Principal member);

	/**
	 * Returns the members of this group.
	 */
	Enumeration<? extends Principal> members();

	/**
	 * Removes the member; returns <code>true</code> if it was a member.
	 */
	boolean removeMember(Principal user);
}
