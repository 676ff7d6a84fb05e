package dlab.security;

import dlab.api.exceptions.directory.DuplicateMailAddressException;
import dlab.api.exceptions.directory.NoUserFoundException;
import dlab.api.exceptions.security.NoPasswordSentException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.security.IPasswordChangeRequest;
import dlab.api.security.IPasswordReservationService;
import dlab.api.security.IPasswordResetRequest;
import dlab.api.security.IPasswordService;
import dlab.api.security.IPasswordValidator;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collection;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a password as a random string, checks password integrity and sets or resets a password
 * for a given user.
 *
 */
public class PasswordService implements IPasswordService, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(PasswordService.class);
    private IDirectory<IPerson> directoryService;
    private IMailService mailService;
    private IPasswordReservationService passwordReservationService;
    private INameAndAddress supportContact;
    private IPasswordValidator passwordValidator;

    /**
     * Sets the password for a given user. The user is given by a {@link IPasswordChangeRequest}.
     * Changes the set password for the user by the given password. E.g. if a user with given uid is
     * connected to a specific directory (Exchange, AD, etc.), the password is also changed for the
     * user within the directory.
     *
     * @param request
     *            a <em>not</em> null {@link IPasswordChangeRequest}.
     * @throws NoPasswordSetException
     *             the password could not be set for the given user / uid, e.g. a general error communicating
     *             with the directory.
     * @throws IllegalArgumentException
     *             if request data to <em>not</em> pass
     *             {@link PasswordValidator#validatePassord(String)}.
     * @see dlab.api.security.IPasswordService#changePassword(dlab.api.security.IPasswordChangeRequest)
     */
    public void changePassword(IPasswordChangeRequest request) throws NoPasswordSetException, IllegalArgumentException {
        // A null changer skips the admin check, so the request is treated as a change of the
        // user's own password.
        changePassword(request, null);
    }

    /**
     * Sets the password for a given user. The user is given by a {@link IPasswordChangeRequest}.
     * Changes the set password for the user by the given password. E.g. if a user with given uid is
     * connected to a specific directory (Exchange, AD, etc.), the password is also changed for the
     * user within the directory.
     * <p>
     * The principal is optional. If a principal is given whose name differs from the uid, the
     * principal must be an admin person, otherwise the password is not changed. This is
     * useful if an admin has to change the password of another user.
     *
     * @param request a <em>not</em> null {@link IPasswordChangeRequest}.
     * @param changer  the user or organization that emits the change request. May be null. It is
     *                  assumed that a not null principal is already authenticated and may emit a
     *                  password change for the given {@link IPasswordChangeRequest}.
     * @throws NoPasswordSetException the password could not be set for the given user / uid, e.g. a general
     *                                  error communicating with the directory.
     * @see #changePassword(IPasswordChangeRequest)
     */
    public void changePassword(IPasswordChangeRequest request, Principal changer) throws NoPasswordSetException {
        // This check runs outside the try, so its IllegalArgumentException reaches the caller
        // unwrapped.
        validateInput(request);
        // Every failure below is caught and rethrown as NoPasswordSetException, including the
        // permission checks.
        try {
            // change requested by somebody else than the given user?
            if (changer != null && StringUtils.isDifferent(changer.getName(), request.getUserId())) {
                // changer is not an IPerson, so it can't be an admin.
                if (!(changer instanceof IPerson)) {
                    throw new IllegalArgumentException();
                }
                // changer is a person, but is not an admin.
                if (((IPerson)changer).isAdmin() == false) {
                    // This checked exception never escapes. The catch below turns it into a
                    // NoPasswordSetException with this as the cause.
                    throw new IllegalAccessException();
                }
            }
            // A false result throws here, and the catch below wraps that exception again as the
            // cause of a new one.
            if (getDirectoryService().setPasswordByUid(request.getUserId(), request.getPassword()) == false) {
                logger.error("The new password could not be set for " + TextMessage.userMessage(request.getUserId()));
                throw new NoPasswordSetException();
            } else {
                logger.info("Password has been changed for " + TextMessage.userMessage(request.getUserId()) + ".");
            }
        } catch (Throwable _t) {
            logger.error("Password could not be changed.");
            throw new NoPasswordSetException(_t);
        }
    }

    /**
     * Picks one of four templates. The argument positions differ per key and must match that
     * property text. With support and reservation set, index 4 is the support contact, 5 the
     * activation URL and 6 the display name. Without either, the display name moves to index 4.
     */
    private String createMailBody(IPasswordResetRequest request, String password, String reservationId, IPerson person) {
        // differ if a support contact is set, if a reservation id was stored and if both are not available.
        if (getSupportContact() != null && reservationId != null) {
            return PropertyResource.getFormattedString(PasswordService.class, request.getUserLocale(),
                    "mailPasswordBodyActivationSupport", new Object[] { request.getApplicationTitle(), password,
                            person.getUserId(), request.getLoginUrl(person.getUserId()),
                            getSupportContact().getNameAddressMediaString(request.getUserLocale()),
                            request.getActivationUrl(reservationId), person.getDisplayName() });
        } else if (getSupportContact() != null) {
            return PropertyResource.getFormattedString(PasswordService.class, request.getUserLocale(),
                    "mailPasswordBodySupport", new Object[] { request.getApplicationTitle(), password,
                            person.getUserId(), request.getLoginUrl(person.getUserId()),
                            getSupportContact().getNameAddressMediaString(request.getUserLocale()),
                            person.getDisplayName() });
        } else if (reservationId != null) {
            return PropertyResource.getFormattedString(PasswordService.class, request.getUserLocale(),
                    "mailPasswordBodyActivation", new Object[] { request.getApplicationTitle(), password,
                            person.getUserId(), request.getLoginUrl(person.getUserId()),
                            request.getActivationUrl(reservationId), person.getDisplayName() });
        } else {
            return PropertyResource.getFormattedString(PasswordService.class, request.getUserLocale(), "mailPasswordBody",
                    new Object[] { request.getApplicationTitle(), password, person.getUserId(),
                            request.getLoginUrl(person.getUserId()), person.getDisplayName() });
        }
    }

    /**
     * The subject template receives only the application title, as argument 0, in the request
     * locale.
     */
    private String createMailSubject(IPasswordResetRequest request) {
        return PropertyResource.getFormattedString(PasswordService.class, request.getUserLocale(), "mailPasswordSubject",
                new Object[] { request.getApplicationTitle() });
    }

    /**
     * The password service itself is responsible to generate new passwords.
     *
     * @return a new password generated as a random string.
     */
    @Override
    public String generatePassword() {
        // Goes through getPasswordValidator, so a default PasswordValidator is created if none was
        // set.
        return getPasswordValidator().generatePassword();
    }

    /**
     * Gets the directory service.
     *
     * @return the directoryService
     */
    public IDirectory<IPerson> getDirectoryService() {
        return directoryService;
    }

    /**
     * Gets the mail service to send a (reset) password by mail.
     *
     * @return the mailService
     */
    public IMailService getMailService() {
        return mailService;
    }

    /**
     * This delegates to the current validator. Calling setPasswordValidator later discards a
     * length set through setMinPasswordLength.
     */
    public int getMinPasswordLength() {
        return getPasswordValidator().getMinPasswordLength();
    }

    /**
     * Gets the implementation for password reservations if a password has been generated,
     * but the password must be activated by the user before it is set and changed in the directory.
     * 
     * @return the passwordReservationService
     */
    public IPasswordReservationService getPasswordReservationService() {
        return passwordReservationService;
    }

    /**
     * Lazily creates a default PasswordValidator. Setting the validator to null makes the next
     * call create a fresh default.
     */
    public IPasswordValidator getPasswordValidator() {
        if (passwordValidator == null) {
            passwordValidator = new PasswordValidator();
        }
        return passwordValidator;
    }

    /**
     * Gets the support contact.
     *
     * @return the supportContact, may be null.
     */
    public INameAndAddress getSupportContact() {
        return supportContact;
    }

    public String getValidationExplanation(Locale locale) {
        return getPasswordValidator().getValidationExplanation(locale);
    }

    /**
     * Resets a password for the given user. This includes following steps:
     * <ol>
     * <li>find user in directory.</li>
     * <li>generate new password.</li>
     * <li>set new password for the given user.</li>
     * <li>send new password to user.</li>
     * </ol>
     *
     * @param request
     *            a <em>not</em> null {@link IPasswordResetRequest}.
     * @throws IllegalArgumentException
     *             if the service or the request is not sufficiently initialized.
     * @throws NoUserFoundException
     *             an user could not be found by the given user email address.
     * @throws NoPasswordSetException
     *             the password could not be set. This may possible whilst
     *             communicating with the directory.
     * @throws NoPasswordSentException
     *             the password was successfully set, but the password could not be sent to
     *             the user. In this case, the password should be resetted again, or the user
     *             will never be able to log on again.
     */
    public void resetPassword(IPasswordResetRequest request) throws NoUserFoundException, NoPasswordSetException,
            NoPasswordSentException, DuplicateMailAddressException {
        // input validation, errors are logged and thrown.
        validateInput(request);
        // find user.
        Collection<IPerson> foundPersons = getDirectoryService().searchPersonsByMail(
                request.getUserMailAddress());
        // can not uniquely track down the user with the mail address?
        if (foundPersons.isEmpty()) {
            // Only an exactly unique match by mail address may be reset. Zero matches and several
            // matches fail before any password is generated.
            logger.info("The password can not be resetted. A person with "
                    + TextMessage.message("mailAddress", request.getUserMailAddress())
                    + " could not be found within the directory.");
            throw new NoUserFoundException();
        } else if (foundPersons.size() > 1) {
            logger.info("The password can not be resetted. The " + TextMessage.message("mailAddress", request.getUserMailAddress())
                    + " is in use by multiple users.");
            throw new DuplicateMailAddressException();
        }
        // Exactly one element is present here, because both other cases threw above.
        IPerson foundPerson = foundPersons.iterator().next();
        // generate new password.
        String _newPassword = generatePassword();
        // This stays null when no reservation is made or when reservePassword returns null. Both
        // cases fall through to setting the password directly.
        String _reservationId = null;
        // set the given password for the reservation service?
        if (request.isReservePasswordForActivation() && getPasswordReservationService() != null) {
            _reservationId = getPasswordReservationService().reservePassword(
                    request.getUserMailAddress(), _newPassword);
        } else if (getPasswordReservationService() == null) {
            logger.error(IPasswordReservationService.class.getSimpleName()
                    + " was null, resetting password without reservation.");
        }
        // A reservation id short-circuits this, so the directory is not touched. The password
        // takes effect only through the activation URL in the mail.
        if (_reservationId == null && getDirectoryService().setPasswordByUid(foundPerson.getUserId(), _newPassword) == false) {
            logger.error("Failure when resetting the password for "
                    + TextMessage.userMessage(foundPerson.toString()) + ".");
            throw new NoPasswordSetException();
        }
        try {
            // The mail goes to the request's address. That address matched exactly one person
            // above.
            getMailService().sendMessage(request.getUserMailAddress(),
                    createMailSubject(request),
                    createMailBody(request, _newPassword, _reservationId, foundPerson));
            logger.info("New password has been sent to "
                    + TextMessage.uidMessage(foundPerson.getMailAddress()) + ".");
        } catch (Throwable _t) {
            logger.error("The new password has been set but the password could not be sent to "
                    + TextMessage.uidMessage(foundPerson.getUserId()));
            // Unless the password was reserved, the directory already holds the new password at
            // this point, so the user's old password no longer works.
            throw new NoPasswordSentException(_t);
        }
    }

    /**
     * Sets the directory service that allows to search for a user and has password change
     * access.
     * @param directoryService the directoryService to set.
     */
    public void setDirectoryService(IDirectory<IPerson> directoryService) {
        Arg.notNull(directoryService, "directoryServcie");
        this.directoryService = directoryService;
    }

    /**
     * Sets the mail service to send mails with the generated password.
     *
     * @param mailService
     *            the mailService to set.
     */
    public void setMailService(IMailService mailService) {
        this.mailService = mailService;
    }

    /**
     * Applies to the validator in place now. A later setPasswordValidator does not carry this
     * value over.
     */
    public void setMinPasswordLength(int minLength) {
        getPasswordValidator().setMinPasswordLength(minLength);
    }

    /**
     * Sets the reservation service to reserve passwords before that may be set by the
     * password reset request.
     *
     * @param passwordReservationService
     *            the passwordReservationService to set.
     */
    public void setPasswordReservationService(
            IPasswordReservationService passwordReservationService) {
        this.passwordReservationService = passwordReservationService;
    }

    public void setPasswordValidator(IPasswordValidator validator) {
        this.passwordValidator = validator;
    }

    /**
     * Sets the support contact.
     *
     * @param supportContact the supportContact to set.
     */
    public void setSupportContact(INameAndAddress supportContact) {
        this.supportContact = supportContact;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        TextMessageMap _log = new TextMessageMap();
        // Calling toString instantiates the default validator as a side effect when none is set.
        _log.add("explanation", getValidationExplanation(Locale.ENGLISH));
        _log.add("passwordReservationService", getPasswordReservationService());
        _log.add("directoryService", getDirectoryService());
        _log.add("mailService", getMailService());
        _log.add("supportContact", getSupportContact());
        return _log.toString();
    }

    /**
     * The request data and the service itself have to be initialized.
     *
     * @param request the request to validate.
     * @throws IllegalArgumentException if request data to <em>not</em> pass
     *                                  {@link PasswordValidator#validatePassord(String)}.
     */
    private void validateInput(IPasswordChangeRequest request) {
        // The service configuration is checked before the request, so an unconfigured service
        // fails the same way for any input.
        if (getDirectoryService() == null) {
            logger.error(PasswordService.class.getSimpleName() + " is not sufficiently initialized: "
                    + IDirectory.class.getSimpleName() + " is null.");
            throw new IllegalArgumentException();
        }
        if (request == null) {
            logger.error(IPasswordChangeRequest.class.getSimpleName()
                    + " object for password change must not be null.");
            throw new IllegalArgumentException();
        }
        // The password is validated only when both user id and password are non-null. Every
        // failure is an IllegalArgumentException.
        if (request.getUserId() == null || request.getPassword() == null) {
            logger.error(IPasswordChangeRequest.class.getSimpleName()
                    + " not sufficiently initialized " + TextMessage.message("request", request) + ".");
            throw new IllegalArgumentException();
        } else if (validatePassword(request.getPassword()) == false) {
            logger.error("Password is not valid according to current password service: "
                    + TextMessage.message("request", request) + ".");
            throw new IllegalArgumentException();
        }
    }

    private void validateInput(IPasswordResetRequest request) {
        if (getDirectoryService() == null) {
            logger.error(PasswordService.class.getSimpleName() + " is not sufficiently initialized: "
                    + IDirectory.class.getSimpleName() + " is null.");
            throw new IllegalArgumentException();
        }
        if (request == null) {
            logger.error(IPasswordResetRequest.class.getSimpleName()
                    + " object for password reset request must not be null.");
            throw new IllegalArgumentException();
        }
        // The login URL is built with the mail address as argument, and only its null-ness is
        // tested. A missing login URL creator fails here.
        if (request.getApplicationTitle() == null || request.getLoginUrl(request.getUserMailAddress()) == null
                || request.getUserMailAddress() == null) {
            logger.error(IPasswordResetRequest.class.getSimpleName()
                    + " not sufficiently initialized " + TextMessage.message("request", request) + ".");
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean validatePassword(String password) {
        return getPasswordValidator().validatePassord(password);
    }
}
