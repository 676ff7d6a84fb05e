/*
 * Generates, validates, changes and resets passwords. The directory, mail and reservation
 * services, a validator, a support contact and a minimum length are all injected through setters.
 * changePassword comes in two forms, one of which also takes the requesting Principal.
 * resetPassword declares distinct exceptions for no user found, a duplicate mail address, and a
 * password that was not set or not sent, so callers can react to each case.
 */
package dlab.api.security;

import dlab.api.exceptions.directory.DuplicateMailAddressException;
import dlab.api.exceptions.directory.NoUserFoundException;
import dlab.api.exceptions.security.NoPasswordSentException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;

import java.security.Principal;
import java.util.Locale;

public interface IPasswordService {

	public String generatePassword();
	
	public IDirectory<IPerson> getDirectoryService();

	public IMailService getMailService();

	public int getMinPasswordLength();
	
	public IPasswordReservationService getPasswordReservationService();

	public INameAndAddress getSupportContact();

	public String getValidationExplanation(Locale locale);

	public void changePassword(IPasswordChangeRequest request, Principal requestingUser) throws NoPasswordSetException,
			IllegalArgumentException;

	public void changePassword(IPasswordChangeRequest request) throws NoPasswordSetException, IllegalArgumentException;

	public void resetPassword(IPasswordResetRequest request) throws NoUserFoundException, NoPasswordSetException,
			NoPasswordSentException, IllegalArgumentException, DuplicateMailAddressException;

	public void setDirectoryService(IDirectory<IPerson> directoryService);

	public void setMailService(IMailService mailService);

	public void setMinPasswordLength(int minPasswordLength);

	public void setPasswordReservationService(IPasswordReservationService passwordReservationService);

	/**
	 * This is the only setter without a matching getter. generatePassword,
	 * getValidationExplanation and the minimum-length accessors share their signatures with
	 * IPasswordValidator.
	 */
	public void setPasswordValidator(IPasswordValidator passwordValidator);

	public void setSupportContact(INameAndAddress supportContact);

	public boolean validatePassword(String password);

}
