package dlab.api.directory.ldap;

import dlab.api.user.IPerson;

import java.io.Serializable;

/**
 * LDAP person instantiator - interface.<br>
 * The implementor is expected to return a new instance, of {@link #instantiatePerson()}, on all invocations.<br>
 * <br>
 * The implementor must be thread safe.
 * @param <P> the person type.
 */
public interface IPersonInstantiator<P extends IPerson> extends Serializable {
	/**
	 * Returns a new instance of a <b>distinct</b> {@link ILdapPerson} {@link ILdapPerson#getClass() implementation}.
	 * @return the new LDAP person instance.
	 */
	public P instantiatePerson();
}
