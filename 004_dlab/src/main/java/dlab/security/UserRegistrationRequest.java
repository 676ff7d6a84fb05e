/*
 * Carries the data for registering a user: the given name, surname, mail address, password, user
 * id, application title and locale. Setters store values as given and getters return them. The
 * login URL is not stored but built on each call from the injected creator and the current user
 * id. The password and user id setters belong to the interface, so code that holds only the
 * interface can replace them, for example to fill in a generated password or a newly created id.
 * toString routes the password through TextMessage.password instead of adding it as is.
 */
package dlab.security;

import dlab.api.security.ILoginUrlCreator;
import dlab.api.security.IUserRegistrationRequest;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.util.Locale;

/**
 * Implementation of all data required for by {@link IUserRegistrationService}.
 *
 */
public class UserRegistrationRequest implements IUserRegistrationRequest {

    private static final long serialVersionUID = 1L;
    private String userGivenName;
    private String userSurname;
    private String userMailAddress;
    private String userPassword;
    /**
     * Read by getLoginUrl on every call, so a later setUserId changes the URL that is produced.
     */
    private String userId;
    private String applicationTitle;
    private Locale userLocale;
    /**
     * Optional: when it is unset, getLoginUrl returns null.
     */
    private ILoginUrlCreator loginUrlCreator;

    @Override
    public String getApplicationTitle() {
        return applicationTitle;
    }

    @Override
    public String getLoginUrl() {
        // Built from the current id, e.g. after setUserId("jdoe") the creator receives "jdoe"; a
        // null id is passed on as null.
        return loginUrlCreator != null ? loginUrlCreator.createLoginUrl(getUserId()) : null;
    }

    @Override
    public String getUserGivenName() {
        return userGivenName;
    }

    @Override
    public Locale getUserLocale() {
        return userLocale;
    }

    @Override
    public String getUserMailAddress() {
        return userMailAddress;
    }

    @Override
    public String getUserPassword() {
        return userPassword;
    }

    @Override
    public String getUserSurname() {
        return userSurname;
    }

    public void setApplicationTitle(String applicationTitle) {
        this.applicationTitle = applicationTitle;
    }

    public void setUserGivenName(String givenName) {
        this.userGivenName = givenName;
    }

    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    public void setUserMailAddress(String mailAddress) {
        this.userMailAddress = mailAddress;
    }

    /**
     * Declared by the interface, unlike the other setters, so a registration flow can swap in a
     * password it generated.
     */
    @Override
    public void setUserPassword(String password) {
        this.userPassword = password;
    }

    public void setUserSurname(String surname) {
        this.userSurname = surname;
    }

    @Override
    public String toString() {
        TextMessageMap _result = new TextMessageMap();
        _result.add("applicationTitle", getApplicationTitle());
        _result.add("loginUrl", getLoginUrl());
        _result.add("userId", getUserId());
        _result.add("userGivenName", getUserGivenName());
        _result.add("userSurname", getUserSurname());
        // Added as the Locale object itself, not as a display name.
        _result.add("userLocale", getUserLocale());
        _result.add("userMailAddress", getUserMailAddress());
        // Passed through TextMessage.password instead of being added as the raw value.
        _result.add("password", TextMessage.password(getUserPassword()));
        return _result.toString();
    }

    /**
     * Declared by the interface so that an id created during registration can be written back to
     * the request.
     */
    @Override
    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setLoginUrlCreator(ILoginUrlCreator loginUrlCreator) {
        this.loginUrlCreator = loginUrlCreator;
    }
}
