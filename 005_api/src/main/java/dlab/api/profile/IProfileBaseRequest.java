/*
 * Carries the shared context of a profile request: the target profile id, the requesting
 * Principal, and that user's locale and time zone.
 */
package dlab.api.profile;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

public interface IProfileBaseRequest extends Serializable {

	public String getProfileId();

	public Principal getUser();

	public Locale getUserLocale();

	public TimeZone getUserTimeZone();

	public void setProfileId(String profileId);

	public void setUser(Principal user);

	public void setUserLocale(Locale userLocale);

	public void setUserTimeZone(TimeZone userTimeZone);

}
