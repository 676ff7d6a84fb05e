/*
 * Registers a user from a registration request and returns the resulting IPerson, using injected
 * directory, mail and password services and a support contact. registerUser declares separate
 * checked exceptions for a user not registered, a password not set, a registration not sent and a
 * duplicate user id, so callers can tell these failures apart.
 */
package dlab.api.security;

import dlab.api.exceptions.directory.DuplicateUserIdException;
import dlab.api.exceptions.directory.NoUserRegisteredException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.exceptions.security.NoRegistrationSentException;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;

public interface IUserRegistrationService {

	public IDirectory<IPerson> getDirectoryService();

	public IMailService getMailService();

	public IPasswordService getPasswordService();

	public INameAndAddress getSupportContact();
	
	public IPerson registerUser(IUserRegistrationRequest request) throws NoUserRegisteredException,
			NoPasswordSetException, NoRegistrationSentException, DuplicateUserIdException;

	public void setDirectoryService(IDirectory<IPerson> directoryService);

	public void setMailService(IMailService mailService);

	public void setPasswordService(IPasswordService passwordService);

	public void setSupportContact(INameAndAddress supportContact);

}
