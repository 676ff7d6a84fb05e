/*
 * Describes a password reset: the user's mail address and locale, an application title, and
 * whether the password is reserved for activation. Activation and login URLs are not held as plain
 * strings. They are obtained from getters that take a reservation id or a user id, with the
 * creator objects injected through setters.
 */
package dlab.api.security;

import java.io.Serializable;
import java.util.Locale;

public interface IPasswordResetRequest extends Serializable {

	public String getApplicationTitle();

	public String getActivationUrl(String passwordReservationId);
	
	public String getLoginUrl(String userId);
	
	public Locale getUserLocale();
	
	public String getUserMailAddress();
	
	public boolean isReservePasswordForActivation();
	
	public void setActivationUrlCreator(IActivationUrlCreator activationUrlCreator);

	public void setApplicationTitle(String applicationTitle);
	
	public void setLoginUrlCreator(ILoginUrlCreator loginUrlCreator);

	public void setReservePasswordForActivation(boolean reservePasswordForActivation);
	
	public void setUserLocale(Locale userLocale);
	
	public void setUserMailAddress(String mailAddress);

}
