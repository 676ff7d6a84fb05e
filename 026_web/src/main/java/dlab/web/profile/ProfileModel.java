/*
 * Detachable model that loads a profile through the profile service for a given id, and defaults
 * to the session user's own profile when no id is given. Constructing it without an id for an
 * unauthenticated user restarts the response on the home page.
 */
package dlab.web.profile;

import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileRequest;
import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.navigation.NavigationConfig;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileModel extends LoadableDetachableModel<IProfile> {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger( ProfileModel.class );
  private String profileId;
  /**
   * Transient cache of the loaded profile, cleared on detach so each request loads it again.
   */
  private transient IProfile profile;

  public ProfileModel(PageParameters parameters) {
    if (parameters != null) {
      profileId = parameters.get( "id" ).toString();
    }
    if (StringUtils.isEmpty( profileId ) && !getUser().isAuthenticated()) {
      throw new RestartResponseException( getNavigationConfig().getHomePage() );
    }
  }

  public ProfileModel(String profileId) {
    this.profileId = profileId;
    if (StringUtils.isEmpty( profileId ) && !getUser().isAuthenticated()) {
      throw new RestartResponseException( getNavigationConfig().getHomePage() );
    }
  }

  private IProfileRequest createRequest(String profileId) {
    IProfileRequest _request = getProfileService().createProfileRequest();
    _request.setUser( getUser() );
    _request.setUserLocale( DatenlaborSession.get().getLocale() );
    _request.setUserTimeZone( DatenlaborSession.get().getTimeZone() );
    _request.setProfileId( profileId );
    return _request;
  }

  private NavigationConfig getNavigationConfig() {
    return DatenlaborApplication.get().getNavigationConfig();
  }

  public String getProfileId() {
    // The id is resolved lazily, so a null id takes the session user's id at the time of the first
    // call.
    if (profileId == null) {
      profileId = getUserId();
    }
    return profileId;
  }

  private IProfileService getProfileService() {
    return DatenlaborApplication.get().getProfileService();
  }

  private IPerson getUser() {
    return DatenlaborSession.get().getUser();
  }

  public String getUserId() {
    return getUser().getUserId();
  }

  @Override
  protected IProfile load() {
    // Loading failures are logged and swallowed, which leaves the result null, so callers must
    // cope with a null profile; a null id also yields null.
    if (getProfileId() != null && profile == null) {
      IProfileRequest _profileRequest = createRequest( getProfileId() );
      try {
        getProfileService().loadProfile( _profileRequest );
        // The loaded profile is read back from the request object after the service call.
        profile = _profileRequest.getProfile();
      } catch (Throwable _e) {
        logger.error( "Failure when loading profile", _e );
      }
    }
    return profile;
  }

  @Override
  public void detach() {
    // Clearing the field ensures the next load fetches again instead of returning the previous
    // instance.
    profile = null;
    super.detach();
  }
}
