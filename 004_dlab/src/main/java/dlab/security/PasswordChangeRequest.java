package dlab.security;

import dlab.api.security.IPasswordChangeRequest;
import dlab.util.text.TextMessageMap;

/**
 * Implementation of all data required for changing a password.
 *
 */
public class PasswordChangeRequest implements IPasswordChangeRequest {

    private static final long serialVersionUID = 1L;
    /**
     * The new password, passed on as set; toString leaves it out.
     */
    private String password;
    /**
     * The user whose password is changed; an admin may name a user other than the one asking.
     */
    private String userId;

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Names the user only; the password stays out of the log.
     */
    @Override
    public String toString() {
        TextMessageMap _result = new TextMessageMap();
        _result.add("userId", getUserId());
        return _result.toString();
    }
}
