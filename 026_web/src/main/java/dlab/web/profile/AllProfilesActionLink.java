/*
 * Navigation link to the page that lists all profiles, shown only to authenticated users; clicking
 * it opens that page with the current page stored as the place to return to.
 */
package dlab.web.profile;

import dlab.api.user.IPerson;
import dlab.web.actions.StatelessActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class AllProfilesActionLink extends StatelessActionLink {

  private static final long serialVersionUID = 1L;

  public AllProfilesActionLink() {
    init();
  }

  public AllProfilesActionLink(String id) {
    super( id );
    init();
  }

  private void init() {
    // The label text comes from a resource key resolved against this link.
    setLabel( (IModel) new StringResourceModel( "allProfilesLinkLabel", this, null ) );
    setAccessKey( DatenlaborApplication.get().getNavigationConfig().getAccessKeyAllProfiles() );
  }

  @Override
  public void onClick() {
    Page _page = getPage();
    ProfileRepeatingViewPage _profilesPage = new ProfileRepeatingViewPage();
    _profilesPage.storeResponsePage( _page );
    setResponsePage( _profilesPage );
  }

  @Override
  public boolean calculateVisibility() {
    // Visibility is recomputed on each call and stored as the visibility-allowed flag, so a null
    // or unauthenticated session user hides the link.
    IPerson _person = DatenlaborSession.get().getUser();
    if (_person != null && _person.isAuthenticated() ) {
      setVisibilityAllowed( true );
    } else {
      setVisibilityAllowed( false );
    }
    return isVisibilityAllowed();
  }
}
