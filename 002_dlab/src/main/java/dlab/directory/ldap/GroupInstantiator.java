package dlab.directory.ldap;

import dlab.api.directory.ldap.IGroupInstantiator;
import dlab.api.directory.ldap.ILdapGroup;

/**
 * LDAP group instantiator.
 */
public class GroupInstantiator implements IGroupInstantiator {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns a new instance of a <b>distinct</b> {@link ILdapGroup LDAP group} {@link dlab.directory.ldap.LdapGroup LdapGroup implementation}.
	 * @return the new LDAP group instance.
	 */
	@Override
	public ILdapGroup instantiateGroup() {
		// A new object is created on each call and no state is kept, which meets the interface's
		// thread-safety and distinct-instance rules.
		return new LdapGroup();
	}
}
