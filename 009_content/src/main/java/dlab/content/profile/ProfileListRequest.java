/*
 * Holds the inputs of a profile list request: the requesting principal with their locale and time
 * zone, a profile id, search words and a sort ordering, plus a list of profiles. Every field
 * starts null, and the setters store values without any check, so callers must handle missing
 * values themselves.
 */
package dlab.content.profile;

import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileListRequest;
import dlab.api.util.SortOrder;

import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProfileListRequest implements IProfileListRequest
{

	private static final long serialVersionUID = 1L;

	private Principal user;

	private Locale userLocale;

	private TimeZone userTimeZone;

	private String profileId;

	private List<IProfile> profiles;

	private String searchWords;

	/**
	 * A LinkedHashMap iterates in insertion order, so the order in which sort keys are put is kept
	 * for whoever reads this ordering.
	 */
	private LinkedHashMap<String, SortOrder> ordering;

	public LinkedHashMap<String, SortOrder> getOrdering()
	{
		return ordering;
	}

	public String getProfileId()
	{
		return profileId;
	}

	public List<IProfile> getProfiles()
	{
		return profiles;
	}

	public String getSearchWords()
	{
		return searchWords;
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

	public void setOrdering(LinkedHashMap<String, SortOrder> pOrdering)
	{
		ordering = pOrdering;
	}

	public void setProfileId(String pProfileId)
	{
		profileId = pProfileId;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getProfiles.
	 */
	public void setProfiles(List<IProfile> pProfiles)
	{
		profiles = pProfiles;
	}

	public void setSearchWords(String pSearchWords)
	{
		searchWords = pSearchWords;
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
