/*
 * Holds one profile request: the requesting principal with locale and time zone, a profile id and
 * a single profile. Fields start null and setters store values unchecked.
 */
package dlab.content.profile;

import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileRequest;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

public class ProfileRequest implements IProfileRequest
{

	private static final long serialVersionUID = 1L;

	private Principal user;

	private Locale userLocale;

	private TimeZone userTimeZone;

	private String profileId;

	/**
	 * Set separately from profileId; nothing here checks that the two refer to the same profile.
	 */
	private IProfile profile;

	public IProfile getProfile()
	{
		return profile;
	}

	public String getProfileId()
	{
		return profileId;
	}

	public Principal getUser()
	{
		return user;
	}

	public Locale getUserLocale()
	{
		return userLocale;
	}

	public TimeZone getUserTimeZone()
	{
		return userTimeZone;
	}

	public void setProfile(IProfile pProfile)
	{
		profile = pProfile;
	}

	public void setProfileId(String pProfileId)
	{
		profileId = pProfileId;
	}

	public void setUser(Principal pUser)
	{
		user = pUser;
	}

	public void setUserLocale(Locale pLocale)
	{
		userLocale = pLocale;
	}

	public void setUserTimeZone(TimeZone pTimeZone)
	{
		userTimeZone = pTimeZone;
	}

}
