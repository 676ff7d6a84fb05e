/*
 * Loads and stores profiles and their settings. Whole-profile loads and stores take request
 * objects built by the two create methods, and those requests carry the user context. Setting,
 * role, admin and removal operations instead take a profile id and the acting Principal directly.
 * loadProfile and loadProfiles return void, so their results can only come back through the
 * setters of the request passed in. Every operation except the two factories declares throws
 * Exception.
 */
package dlab.api.profile;

import dlab.api.user.IRoles;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

public interface IProfileService extends Serializable {

	public IProfileListRequest createProfileListRequest();

	public IProfileRequest createProfileRequest();

	public void loadProfile(IProfileRequest request) throws Exception;

	public void loadProfiles(IProfileListRequest request) throws Exception;

	public Object loadSetting(String profileId, String settingName, Principal user) throws Exception;

	public Map<String, Object> loadSettings(String profileId, Principal user) throws Exception;
	
	public void removeProfile(String profileId, Principal user) throws Exception;

	public void setAdmin(String profileId, boolean setAdministrator, Principal user) throws Exception;
	
	public void setRoles(String profileId, IRoles roles, Principal user) throws Exception;
	
	public void storeProfile(IProfileRequest request) throws Exception;

	public void storeSetting(String profileId, String settingName, Object setting, Principal user) throws Exception;

	public void storeSettings(String profileId, Map<String, Object> settings, Principal user) throws Exception;

}
