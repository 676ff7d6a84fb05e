/*
 * Carries the data that a password reset needs: plain setters fill the fields, and the interface
 * getters read them back. The two URL getters do not store URLs but build them on each call from
 * creator objects injected through the setters. toString calls both URL getters and the locale's
 * display name, so the activation creator and the locale must be set before it is used, while a
 * missing login creator only yields null.
 */
package dlab.security;

import dlab.api.security.IActivationUrlCreator;
import dlab.api.security.ILoginUrlCreator;
import dlab.api.security.IPasswordResetRequest;
import dlab.util.text.TextMessageMap;

import java.util.Locale;

/**
 * Implementation of all data required for resetting a password.
 *
 */
public class PasswordResetRequest implements IPasswordResetRequest {

    private static final long serialVersionUID = 1L;
    private IActivationUrlCreator activationUrlCreator;
    private String applicationTitle;
    private ILoginUrlCreator loginUrlCreator;
    /**
     * A primitive flag, so it is false until setReservePasswordForActivation(true) is called.
     */
    private boolean reservePasswordForActivation;
    private Locale userLocale;
    private String userMailAddress;

    @Override
    public String getActivationUrl(String reservationId) {
        // No null check here, unlike getLoginUrl: activationUrlCreator must be set before this is
        // called, or a NullPointerException is thrown.
        return activationUrlCreator.createActivationUrl(reservationId);
    }

    @Override
    public String getApplicationTitle() {
        return applicationTitle;
    }

    @Override
    public String getLoginUrl(String user) {
        // Returns null when no login creator is set; the user argument is passed on unchanged,
        // including null.
        return loginUrlCreator != null ? loginUrlCreator.createLoginUrl(user) : null;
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
    public boolean isReservePasswordForActivation() {
        return reservePasswordForActivation;
    }

    public void setActivationUrlCreator(IActivationUrlCreator activationUrlCreator) {
        this.activationUrlCreator = activationUrlCreator;
    }

    public void setApplicationTitle(String applicationTitle) {
        this.applicationTitle = applicationTitle;
    }

    public void setLoginUrlCreator(ILoginUrlCreator loginUrlCreator) {
        this.loginUrlCreator = loginUrlCreator;
    }

    public void setReservePasswordForActivation(boolean reservePasswordForActivation) {
        this.reservePasswordForActivation = reservePasswordForActivation;
    }

    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    public void setUserMailAddress(String userMailAddress) {
        this.userMailAddress = userMailAddress;
    }

    @Override
    public String toString() {
        TextMessageMap _result = new TextMessageMap();
        _result.add("applicationTitle", getApplicationTitle());
        _result.add("userMailAddress", getUserMailAddress());
        // Passing null builds a URL for no particular user, which is enough to show the creator's
        // output in the text.
        _result.add("loginUrl", getLoginUrl(null));
        // A null reservation id is passed the same way, so this line also needs
        // activationUrlCreator to be set.
        _result.add("activationUrl", getActivationUrl(null));
        // userLocale must be non-null. The name is always in English, whatever the user's locale,
        // e.g. Locale.GERMANY gives "German (Germany)".
        _result.add("userLocale", getUserLocale().getDisplayName(Locale.ENGLISH));
        return _result.toString();
    }
}
