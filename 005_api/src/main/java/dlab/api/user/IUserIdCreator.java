/*
 * Derives a user ID string for a given person.
 */
package dlab.api.user;

import java.io.Serializable;

public interface IUserIdCreator extends Serializable
{
	String createUidForPerson(IPerson person);
}
