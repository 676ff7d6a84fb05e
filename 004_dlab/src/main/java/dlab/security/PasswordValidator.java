/*
 * Accepts passwords of at least a configurable minimum length and generates random passwords of
 * exactly that length from one SecureRandom shared by the class.
 */
package dlab.security;

import dlab.api.security.IPasswordValidator;
import dlab.util.resources.PropertyResource;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Accepts passwords of at least the minimum length and generates random ones of that length.
 *
 */
public class PasswordValidator implements IPasswordValidator, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Characters of generated passwords; letters and digits that can not be mistaken for each other.
     */
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * Defaults to 8. The setter accepts any value; zero or less makes generatePassword return an
     * empty string and makes every non-null password valid.
     */
    private int minPasswordLength = 8;

    @Override
    public String generatePassword() {
        StringBuilder _password = new StringBuilder();
        for (int _i = 0; _i < getMinPasswordLength(); _i++) {
            // Each character is drawn uniformly from PASSWORD_CHARS, so a generated password
            // always has the minimum length and passes validatePassord.
            _password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return _password.toString();
    }

    @Override
    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    @Override
    public String getValidationExplanation(Locale locale) {
        // The minimum length is the format argument of this class's localized
        // "validationExplanation" text.
        return PropertyResource.getFormattedString(PasswordValidator.class, locale, "validationExplanation", getMinPasswordLength());
    }

    @Override
    public boolean validatePassord(String password) {
        // Null is refused; the length counts UTF-16 chars.
        return password != null && password.length() >= getMinPasswordLength();
    }

    @Override
    public void setMinPasswordLength(int minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }
}
