package dlab.security;

import dlab.api.exceptions.directory.DuplicateUserIdException;
import dlab.api.exceptions.directory.NoUserRegisteredException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.exceptions.security.NoRegistrationSentException;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.security.IPasswordService;
import dlab.api.security.IUserRegistrationRequest;
import dlab.api.security.IUserRegistrationService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that registers new users to a given directory, generates / sets a initial password
 * and sends account information (uid, password, etc.) to the user.
 *
 */
public class UserRegistrationService implements IUserRegistrationService {

    private static final Logger logger = LoggerFactory.getLogger(UserRegistrationService.class);
    private IDirectory<IPerson> directoryService;
    private IMailService mailService;
    private IPasswordService passwordService;
    private INameAndAddress supportContact;

    /**
     * The argument lists differ between the two keys. Each must match its own property text
     * position by position.
     */
    private String createMailBody(IUserRegistrationRequest request) {
        // differ if a support contact is set or not.
        if (getSupportContact() != null) {
            return PropertyResource.getFormattedString(UserRegistrationService.class, request.getUserLocale(),
                    "mailUserregBodySupport", new Object[] { request.getApplicationTitle(),
                            request.getUserGivenName(), request.getUserSurname(), request.getUserId(),
                            request.getUserPassword(), request.getLoginUrl(),
                            getSupportContact().getNameAddressMediaString(request.getUserLocale()) });
        } else {
            return PropertyResource.getFormattedString(UserRegistrationService.class, request.getUserLocale(),
                    "mailUserregBody", new Object[] { request.getApplicationTitle(), request.getApplicationTitle(),
                            request.getUserGivenName(), request.getUserSurname(), request.getUserId(),
                            request.getUserPassword(), request.getLoginUrl() });
        }
    }

    private String createMailSubject(IUserRegistrationRequest request) {
        return PropertyResource.getFormattedString(UserRegistrationService.class, request.getUserLocale(), "mailUserregSubject",
                new Object[] { request.getApplicationTitle() });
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
     * Gets the mail service to send the account data by mail.
     *
     * @return the mailService
     */
    public IMailService getMailService() {
        return mailService;
    }

    public IPasswordService getPasswordService() {
        return passwordService;
    }

    /**
     * Gets the support contact.
     *
     * @return the supportContact, may be null.
     */
    public INameAndAddress getSupportContact() {
        return supportContact;
    }

    /**
     * Registers and sets the password for the new user, and sends account data to the user.
     * <ol>
     * <li>generate a new password if none is given.</li>
     * <li>register a new user within the directory.</li>
     * <li>set the password the new user with given uid.</li>
     * <li>send account data to user.</li>
     * </ol>
     *
     * @param request a <em>not</em> null {@link IUserRegistrationRequest}.
     * @throws IllegalArgumentException request or service is not sufficiently initialized.
     * @throws NoPasswordSetException the password could not be set.
     *                                  This may be quite possible whilst communicating with the directory.
     * @throws NoUserRegisteredException the user could not be registered. This may be quite possible whilst
     *                                  communicating with the directory.
     * @throws NoRegistrationSentException the user was registered, but the account data could not be
     *                                  communicated to the new user.
     * @throws DuplicateUserIdException the user id is already in use.
     * @return
     *   The registered user. Do not change that object, as the returned
     *   person may not correspond with the directory content!
     */
    public IPerson registerUser(IUserRegistrationRequest request)
            throws  NoUserRegisteredException, NoPasswordSetException, NoRegistrationSentException, DuplicateUserIdException {
        // Validation may generate and store a password in the request. Every later step reads the
        // password from the request.
        validate(request);
        // The person exists only in memory until addPerson below.
        IPerson _person = getDirectoryService().instantiatePerson();
        // register new user without password first.
        _person.setGivenName(request.getUserGivenName());
        _person.setSurname(request.getUserSurname());
        _person.setMailAddress(request.getUserMailAddress());
        // prefer any seeded uid; only create one if none is given.
        if (StringUtils.isEmpty(request.getUserId())) {
            // Catches Throwable, so the DuplicateUserIdException thrown inside is reclassified
            // below, not passed through.
            try {
                // create a new userid for the new person.
                if (!getDirectoryService().createUserId(_person)) {
                    throw new DuplicateUserIdException();
                }
            } catch (Throwable t) {
                // a unique uid could not be created; a uid left on the person counts as a duplicate.
                request.setUserId(_person.getUserId());
                // The uid that createUserId may have left on the person is copied into the request
                // before deciding which exception to throw.
                logger.warn("A unique userid could not be created for " + TextMessage.userMessage(_person.toString() + "."));             
                if (StringUtils.isNotEmpty(_person.getUserId())) {
                    throw new DuplicateUserIdException();
                } else {
                    throw new NoUserRegisteredException();
                }
            }
            // remember the new userId
            request.setUserId(_person.getUserId());
        } else {
            Collection<? extends IPerson> _persons = null;            
            try {
                // The trimmed id is used only for this lookup. The person receives the id exactly
                // as given.
                _persons = getDirectoryService().searchPersonsByUid(request.getUserId().trim());
            } catch (Throwable t) {
                throw new NoUserRegisteredException(t);
            }
            // Any hit at all, even the same person, makes the id unusable. A null result counts as
            // free.
            if (_persons != null && _persons.size() > 0) {
                logger.error("The user id " + TextMessage.uidMessage(request.getUserId())
                        + " is not unique and can not be used for registration.");
                throw new DuplicateUserIdException();                
            } else {
                _person.setUserId(request.getUserId());
            }
        }
        // The person is added without a password. If a later step fails, the user stays registered
        // and is not removed.
        try {
            // add the new user to the directory.
            getDirectoryService().addPerson(_person);
        } catch (Throwable t) {
            // Any failure is reported as NoUserRegisteredException without the original cause.
            logger.error("The user could not be registered: " + TextMessage.message("request", request.toString()) + ".");
            throw new NoUserRegisteredException();
        }
        // set the given password.
        try {
            // A false result and any exception both end in a NoPasswordSetException thrown from
            // the catch.
            if (getDirectoryService().setPasswordByUid(_person.getUserId(), request.getUserPassword()) == false) {
                throw new NoPasswordSetException();
            }
        } catch (Throwable t) {
            // if a user is already registered, but the password can not be set,
            // a exception is thrown without further action, here and below.
            logger.error("New user has been registered, but password could not be set for "
                    + TextMessage.message("user", _person.toString()) + ".");
            throw new NoPasswordSetException();
        }
        try {
            // The body carries the plain password from the request, either generated or given.
            getMailService().sendMessage(request.getUserMailAddress(), createMailSubject(request), createMailBody(request));
            logger.info("New user has been registered and account data has been sent to "
                    + TextMessage.userMessage(_person.toString()) + ".");
        } catch (Throwable _t) {
            logger.error("New user has been registered, but new account data could NOT be sent to "
                    + TextMessage.userMessage(_person.toString()) + ".");
            throw new NoRegistrationSentException();
        }
        // The returned person is the in-memory object. It is not reloaded from the directory.
        return _person;
    }

    /**
     * Sets the directory service that allows to search for a user and has password change
     * access.
     * @param directoryService the directoryService to set.
     */
    public void setDirectoryService(IDirectory<IPerson> directoryService) {
        this.directoryService = directoryService;
    }

    /**
     * Sets the mail service to send mails with the account data.
     *
     * @param mailService the mailService to set.
     */
    public void setMailService(IMailService mailService) {
        this.mailService = mailService;
    }

    public void setPasswordService(IPasswordService passwordService) {
        this.passwordService = passwordService;
    }

    /**
     * Sets the support contact.
     *
     * @param supportContact the supportContact to set.
     */
    public void setSupportContact(INameAndAddress supportContact) {
        this.supportContact = supportContact;
    }

    /**
     * Assures that service and request are sufficiently initialized.
     * @param request the request to validate.
     * @throws IllegalArgumentException if the service or the request is not sufficiently initialized.
     */
    private void validate(IUserRegistrationRequest request) {
        // The directory is checked first, then the password service, then the request. The first
        // missing piece is the one logged.
        if (getDirectoryService() == null) {
            logger.error(IUserRegistrationService.class.getSimpleName() + " not sufficiently initialized: "
                    + IDirectory.class.getSimpleName() + " is null.");
            throw new IllegalArgumentException();
        } else if (getPasswordService() == null) {
            logger.error(IUserRegistrationService.class.getSimpleName() + " not sufficiently initialized: "
                    + IPasswordService.class.getSimpleName() + " is null.");
            throw new IllegalArgumentException();
        }
        validateInput(request);
    }

    /**
     * Checks the request data; generates a password if none is given, otherwise validates it.
     * @param request the request to validate.
     * @throws IllegalArgumentException if required data is missing or the password is not valid.
     */
    private void validateInput(IUserRegistrationRequest request) {
        // Fields are checked in a fixed order, and only the first missing one is logged.
        if (request == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName() + " for user registration must not be null.");
            throw new IllegalArgumentException();
        } else if (request.getApplicationTitle() == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName()
                    + " not sufficiently initialized: applicationTitle is null.");
            throw new IllegalArgumentException();
        } else if (request.getLoginUrl() == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName()
                    + " not sufficiently initialized: loginUrl is null.");
            throw new IllegalArgumentException();
        } else if (request.getUserMailAddress() == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName()
                    + " not sufficiently initialized: userMailAddress is null.");
            throw new IllegalArgumentException();
        } else if (request.getUserSurname() == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName()
                    + " not sufficiently initialized: userSurname is null.");
            throw new IllegalArgumentException();
        } else if (request.getUserGivenName() == null) {
            logger.error(IUserRegistrationRequest.class.getSimpleName()
                    + " not sufficiently initialized: userGivenName is null.");
            throw new IllegalArgumentException();
        } else if (StringUtils.isEmpty(request.getUserPassword())) {
            // A generated password is stored in the request without calling validatePassword. Only
            // a password the caller supplied is validated.
            request.setUserPassword(getPasswordService().generatePassword());
        } else if (getPasswordService().validatePassword(request.getUserPassword()) == false) {
            logger.error("Password is not valid according to current password service; "
                    + TextMessage.message("passwordService", getPasswordService()) + ".");
            throw new IllegalArgumentException();
        }
    }
}
