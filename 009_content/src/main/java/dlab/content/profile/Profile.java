/*
 * Bundles a person, a name-and-address, a string-keyed settings map and creation and modification
 * audit fields behind IProfile. The constructor goes through the setters, so the Arg.notNull
 * checks on profile id and person also apply when an instance is built. Address, settings and the
 * audit fields may stay null. The settings map is built lazily by setSetting, and getSetting and
 * removeSetting treat a missing map as empty.
 */
package dlab.content.profile;

import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.profile.IProfile;
import dlab.api.user.IPerson;
import dlab.util.arg.Arg;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Profile implements IProfile
{

	private static final long serialVersionUID = 1L;

	private IPerson person;

	private INameAndAddress address;

	/**
	 * May be null until setSetting or setSettings supplies a map; the map given to the constructor
	 * or setSettings is kept by reference, so callers holding it see later changes.
	 */
	private Map<String, Object> settings;

	private String profileId;

	private Calendar modifiedDate;

	private String modifiedUid;

	private Calendar createdDate;

	private String createdUid;

	private String modifiedName;

	private String createdName;

	/**
	 * Profile id and person are required and rejected by Arg.notNull; address and settings may be
	 * null.
	 */
	public Profile(String pProfileId, IPerson pPerson, INameAndAddress pAddress, Map<String, Object> pSettings)
	{
		setProfileId(pProfileId);
		setPerson(pPerson);
		setAddress(pAddress);
		setSettings(pSettings);
	}

	public INameAndAddress getAddress()
	{
		return address;
	}

	public Calendar getCreatedDate()
	{
		return createdDate;
	}

	public String getCreatedName()
	{
		return createdName;
	}

	public String getCreatedUid()
	{
		return createdUid;
	}

	public Calendar getModifiedDate()
	{
		return modifiedDate;
	}

	public String getModifiedName()
	{
		return modifiedName;
	}

	public String getModifiedUid()
	{
		return modifiedUid;
	}

	public IPerson getPerson()
	{
		return person;
	}

	public String getProfileId()
	{
		return profileId;
	}

	/**
	 * Returns null in three cases that callers cannot tell apart: no map, key absent, or key
	 * mapped to null.
	 */
	public Object getSetting(String pKey)
	{
		Arg.notNull(pKey, "key");

		if (settings != null)
		{
			return settings.get(pKey);
		}

		return null;
	}

	public Map<String, Object> getSettings()
	{
		return settings;
	}

	/**
	 * Fixed to false, as is isModifiedAnonymous; no field records an anonymous creator or
	 * modifier.
	 */
	public boolean isCreatedAnonymous()
	{
		return false;
	}

	public boolean isModifiedAnonymous()
	{
		return false;
	}

	/**
	 * With no map this does nothing, and no map is created.
	 */
	public void removeSetting(String pKey)
	{
		Arg.notNull(pKey, "key");

		if (settings != null)
		{
			settings.remove(pKey);
		}
	}

	public void setAddress(INameAndAddress pAddress)
	{
		address = pAddress;
	}

	public void setCreatedDate(Calendar pDate)
	{
		createdDate = pDate;
	}

	public void setCreatedName(String pName)
	{
		createdName = pName;
	}

	public void setCreatedUid(String pUid)
	{
		createdUid = pUid;
	}

	public void setModifiedDate(Calendar pDate)
	{
		modifiedDate = pDate;
	}

	public void setModifiedName(String pName)
	{
		modifiedName = pName;
	}

	public void setModifiedUid(String pUid)
	{
		modifiedUid = pUid;
	}

	public void setPerson(IPerson pPerson)
	{
		Arg.notNull(pPerson, "person");

		person = pPerson;
	}

	public void setProfileId(String pProfileId)
	{
		Arg.notNull(pProfileId, "profileId");

		profileId = pProfileId;
	}

	/**
	 * When no map exists, a HashMap is created first, so the first call on a profile built with
	 * null settings still succeeds; HashMap accepts a null pValue.
	 */
	public void setSetting(String pKey, Object pValue)
	{
		Arg.notNull(pKey, "key");

		if (settings == null)
		{
			settings = new HashMap<String, Object>();
		}

		settings.put(pKey, pValue);
	}

	/**
	 * Null is accepted and discards the current map; the next setSetting then starts a new empty
	 * HashMap.
	 */
	public void setSettings(Map<String, Object> pSettings)
	{
		settings = pSettings;
	}

}
