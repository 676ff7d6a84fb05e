/*
 * Pairs a user id with a password for a password change.
 */
package dlab.api.security;

import java.io.Serializable;

public interface IPasswordChangeRequest extends Serializable {

	public String getPassword();

	public String getUserId();

	public void setPassword(String password);

	public void setUserId(String userId);

}
