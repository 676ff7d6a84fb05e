/*
 * Describes a profile with an id, a name-and-address record, a person and a map of named settings,
 * and carries created and modified info. Settings can be read, written or removed one key at a
 * time, or replaced as a whole map.
 */
package dlab.api.profile;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.user.IPerson;

import java.io.Serializable;
import java.util.Map;

public interface IProfile extends ICreatedInfo, IModifiedInfo, Serializable {

	public INameAndAddress getAddress();

	public IPerson getPerson();

	public String getProfileId();

	/**
	 * Returns Object, so callers must cast to whatever type was stored under that key.
	 */
	public Object getSetting(String key);

	public Map<String, Object> getSettings();

	public void removeSetting(String key);

	public void setAddress(INameAndAddress address);

	public void setPerson(IPerson person);

	public void setProfileId(String profileId);

	public void setSetting(String key, Object setting);

	public void setSettings(Map<String, Object> data);

}
