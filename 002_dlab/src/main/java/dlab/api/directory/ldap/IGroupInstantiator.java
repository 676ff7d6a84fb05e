package dlab.api.directory.ldap;

import java.io.Serializable;

/**
 * LDAP group instantiator - interface.<br>
 * The implementor is expected to return a new {@link dlab.api.directory.ldap.ILdapGroup LdapGroup} instance on all invocations of method {@link #instantiateGroup()}.<br>
 * <br>
 * The implementor must be thread safe.
 */
public interface IGroupInstantiator extends Serializable {
	/**
	 * Returns a new instance of a <b>distinct</b> {@link dlab.api.directory.ldap.ILdapGroup LdapGroup} {@link dlab.api.directory.ldap.ILdapGroup#getClass() implementation}.
	 * @return the new LDAP group instance.
	 */
	public ILdapGroup instantiateGroup();
}
