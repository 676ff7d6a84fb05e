/*
 * Directory of persons of type P. It adds, updates and removes entries, authenticates by mail
 * address or user ID with a password, creates user IDs, sets passwords and supplies an anonymous
 * person and the available roles. Searches by display name, given name, surname, mail or user ID
 * come in two forms: one returns full persons, the other returns a lazy content mapper for each
 * match.
 */
package dlab.api.user;

import dlab.api.content.service.ILazyContentMapper;

import java.util.Collection;

public interface IDirectory<P extends IPerson>
{
	boolean addPerson(P person);

	P authenticateByMail(String mailAddress, String password);

	P authenticateByUid(String userId, String password);

	boolean createUserId(P person);

	P getAnonymousPerson();

	IRoles getAvailableRoles();

	P instantiatePerson();

	P instantiatePerson(String userLogin);

	boolean removePerson(P person);

	P searchPersonByMail(String searchKey);

	P searchPersonByUid(String searchKey);

	Collection<P> searchPersonsByDisplayName(String searchKey);

	Collection<ILazyContentMapper<P>> searchPersonsByDisplayNameLazy(String searchKey);

	Collection<P> searchPersonsByGivenName(String searchKey);

	Collection<ILazyContentMapper<P>> searchPersonsByGivenNameLazy(String searchKey);

	Collection<P> searchPersonsByMail(String searchKey);

	Collection<ILazyContentMapper<P>> searchPersonsByMailLazy(String searchKey);

	Collection<P> searchPersonsBySurname(String searchKey);

	Collection<ILazyContentMapper<P>> searchPersonsBySurnameLazy(String searchKey);

	Collection<P> searchPersonsByUid(String searchKey);

	Collection<ILazyContentMapper<P>> searchPersonsByUidLazy(String searchKey);

	boolean setPasswordByUid(String uid, String password);

	boolean updatePerson(P person);
}
