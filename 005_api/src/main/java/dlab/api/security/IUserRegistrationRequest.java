/*
 * Carries the data for registering a user: id, given name, surname, mail address, password, locale
 * and application title. The login URL is read through a getter that takes no argument but is
 * supplied only as an ILoginUrlCreator. By contrast, getLoginUrl in IPasswordResetRequest takes a
 * user id.
 */
package dlab.api.security;

import java.io.Serializable;
import java.util.Locale;

public interface IUserRegistrationRequest extends Serializable {
	
	public String getApplicationTitle();

	public String getLoginUrl();

	public String getUserGivenName();

	public String getUserId();

	public Locale getUserLocale();

	public String getUserMailAddress();

	public String getUserPassword();

	public String getUserSurname();

	public void setApplicationTitle(String applicationTitle);

	public void setLoginUrlCreator(ILoginUrlCreator loginUrlCreator);

	public void setUserGivenName(String userGivenName);
	
	public void setUserId(String userId);

	public void setUserLocale(Locale userLocale);

	public void setUserMailAddress(String userMailAddress);

	public void setUserPassword(String userPassword);

	public void setUserSurname(String userSurname);

}
