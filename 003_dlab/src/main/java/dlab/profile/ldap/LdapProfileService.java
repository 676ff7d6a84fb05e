/*
 * Serves profile operations by finding people in an LDAP directory and keeping their addresses and
 * settings in a content directory, which it reaches through the wrapped ProfileService. Loading
 * and storing a single profile both start from the LDAP person. Profile lists instead come from
 * the content directory's person search, and each result is filled in with its address and
 * settings. Reading settings needs an authenticated principal. Writing settings needs an admin, or
 * a principal whose name equals the profile id. Storing a profile first copies an LDAP person
 * missing from the content directory into it.
 */
package dlab.profile.ldap;

import dlab.api.content.access.IAccessManager;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileListRequest;
import dlab.api.profile.IProfileRequest;
import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.content.profile.Profile;
import dlab.content.profile.ProfileListRequest;
import dlab.content.profile.ProfileRequest;
import dlab.directory.content.ContentDirectory;
import dlab.directory.ldap.LdapDirectory;
import dlab.profile.content.ProfileService;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LdapProfileService implements IProfileService {

	
	private static final long serialVersionUID = 1L;
	private LdapDirectory ldapDirectory;
	/**
	 * Within the shown code this is used only for its access manager and content directory.
	 */
	private ProfileService profileService;
	
	
	public LdapProfileService (LdapDirectory ldapDirectory, ProfileService profileService) {
		Arg.notNull(ldapDirectory, "ldapDirectory");
		Arg.notNull(profileService, "profileService");
		this.ldapDirectory = ldapDirectory;
		this.profileService = profileService;
	}
	
	
	public IProfileListRequest createProfileListRequest () {
		return new ProfileListRequest();
	}
	
	
	public IProfileRequest createProfileRequest () {
		return new ProfileRequest();
	}
	
	
	public IAccessManager getAccessManager () {
		return this.profileService.getAccessManager();
	}


	private ContentDirectory getContentDirectory () {
		return this.profileService.getDirectory();
	}
	
	
	private LdapDirectory getDirectory () {
		return this.ldapDirectory;
	}
	
	
	/**
	 * If LDAP has no person with the requested id, the request's profile is left unchanged and
	 * nothing is thrown.
	 */
	public void loadProfile (final IProfileRequest profileRequest) throws Exception {
		Arg.notNull(profileRequest, "profileRequest");

		IPerson _person = getDirectory().searchPersonByUid(profileRequest.getProfileId());
		
		if (_person != null) {
			INameAndAddress _address = getContentDirectory().loadAddress(profileRequest.getProfileId());
			Map<String, Object> _settings = getContentDirectory().loadSettings(profileRequest.getProfileId());
			profileRequest.setProfile(new Profile(profileRequest.getProfileId(), _person, _address, _settings));
		}
	}
	

	/**
	 * Unlike loadProfile, the candidates come from the content directory's search rather than
	 * LDAP. If that search returns null, the request's profiles stay unset. An empty result gives
	 * an empty list.
	 */
	public void loadProfiles (IProfileListRequest request) throws Exception {
		Arg.notNull(request, "request");

		if (!getAccessManager().isAuthenticated(request.getUser())) {
			throw new IllegalAccessException("The principal is not authenticated");
		}
		
		List<IPerson> _users = getContentDirectory().searchPersons(request.getSearchWords());
		
		if (_users != null) {
			final List<IProfile> _profiles = new ArrayList<IProfile>(_users.size());
			for (IPerson _u : _users) {
				INameAndAddress _address = getContentDirectory().loadAddress(_u.getUserId());
				Map<String, Object> _settings = getContentDirectory().loadSettings(_u.getUserId());
				_profiles.add(new Profile(_u.getUserId(), _u, _address, _settings));
			}
		
			// Ordering uses the request's ordering and user locale. It runs before setProfiles, so
			// the request receives the list after ordering.
			getContentDirectory().getRepository().getContentManager().orderContentList(_profiles, request.getOrdering(), request.getUserLocale(), Profile.class);
		
			request.setProfiles(_profiles);
		}		
	}
	
	
	/**
	 * Returns null both when the key is absent and when the settings map is null. An
	 * unauthenticated principal makes loadSettings throw IllegalAccessException, which passes
	 * straight out of this method.
	 */
	public Object loadSetting (String profileId, String key, Principal principal) throws Exception  {
		Map<String, Object> _settings = loadSettings(profileId, principal);
		
		if (_settings != null) {
			return _settings.get(key);
		}

		return null;
	}
	
	
	public Map<String, Object> loadSettings (String profileId, Principal principal) throws Exception {
		// A null principal fails here, before the authentication check runs.
		Arg.notNull(principal, "principal");

		if (getAccessManager().isAuthenticated(principal)) {
			return getContentDirectory().loadSettings(profileId);
		}
		
		throw new IllegalAccessException("The principal is not authenticated.");
	}
	
	
	/**
	 * A non-admin gets IllegalAccessException. For an admin, an id that is unknown in LDAP removes
	 * nothing and throws nothing.
	 */
	public void removeProfile (String profileId, Principal principal) throws Exception {

		if (getAccessManager().isAdmin(principal)) {
			IPerson _person = getDirectory().searchPersonByUid(profileId);
			
			if (_person != null) {
				getContentDirectory().removePerson(_person);
			}
		}
		else {
			throw new IllegalAccessException("Only administrators are allowed to remove profiles.");
		}
	}
	
	
	public void setAdmin (String profileId, boolean admin, Principal principal) throws Exception {
		getContentDirectory().setAdmin(profileId, admin, principal);
	}
	
	
	public void setRoles (String profileId, IRoles roles, Principal principal) throws Exception {
		getContentDirectory().setRolesByUid(profileId, roles);
	}
	
	
	public void storeProfile (IProfileRequest profileRequest) throws Exception {
		Arg.notNull(profileRequest, "profileRequest");
		Arg.notNull(profileRequest.getProfile(), "profileRequest.profile");
		Arg.notNull(profileRequest.getUser(), "profileRequest.user");

		// The profile must exist in LDAP; otherwise the else branch throws a plain Exception
		// naming the id.
		IPerson _person = getDirectory().searchPersonByUid(profileRequest.getProfileId());
		
		if (_person != null) {
			// Ownership compares the principal's name with the LDAP person's name, not with the
			// profile id. For example, a non-admin principal "u1" passes only if that person's
			// getName() is "u1".
			if (!getAccessManager().isAdmin(profileRequest.getUser()) && !StringUtils.isEqual(profileRequest.getUser().getName() , _person.getName())) {
				throw new IllegalAccessException("The user has insufficient access rights "
						+ "to perform that operation. You must be an administrator "
						+ "or the owner of the profile.");
			}

			// Cross-checking whether the person exists in the content directory.
			// If not then we add it to it...
			IPerson _p = getContentDirectory().searchPersonByUid(profileRequest.getProfileId());
			
			if (_p == null) {
				getContentDirectory().addPerson(_person);
			}

			// The address and settings are written only after the person is known to exist in the
			// content directory.
			getContentDirectory().storeAddress(profileRequest.getProfileId(), profileRequest.getProfile().getAddress());
			
			getContentDirectory().storeSettings(profileRequest.getProfileId(), profileRequest.getProfile().getSettings());
		}
		else {
			throw new Exception(
					new StringBuilder()
						.append("The requested profile with ")
						.append(TextMessage.message("id", profileRequest.getProfileId()))
						.append(" does not exist.").toString());
		}
	}
	
	
	/**
	 * The single key/value pair goes through storeSettings, so the same null checks and access
	 * rule apply.
	 */
	public void storeSetting (String profileId, String key, Object value, Principal principal) throws Exception  {
		Map<String, Object> _settings = new HashMap<String, Object>();
		_settings.put(key, value);
		storeSettings(profileId, _settings, principal);
	}
	
	
	public void storeSettings (String profileId, Map<String, Object> settings, Principal principal) throws Exception {
		Arg.notNull(principal, "principal");
		Arg.notNull(profileId, "profileId");
		
		// For example, non-admin principal "u1" may store settings for profile "u1" but is refused
		// for "u2".
		if (!getAccessManager().isAdmin(principal) && !StringUtils.isEqual(profileId, principal.getName())) {
			throw new IllegalAccessException("No sufficient access rights to store the settings.");
		}
		
		getContentDirectory().storeSettings(profileId, settings);
	}

}
