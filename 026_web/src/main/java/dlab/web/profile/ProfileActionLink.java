/*
 * Link to a single user's read-only profile, labelled with the user name or, failing that, the
 * profile id. It is disabled when no profile id is present or the session user is not
 * authenticated; otherwise it follows its own enabled flag. Clicking it opens the profile page for
 * the id and remembers the current page for the way back.
 */
package dlab.web.profile;

import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.content.ContentLocator;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class ProfileActionLink extends ActionLink {

  private class LabelModel extends Model<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String getObject() {
      // Evaluated on every read: a non-empty user name wins, then a non-empty profile id, else
      // null. For example, a name of "" and an id of "42" yields "42".
      if (userName != null && StringUtils.isNotEmpty( userName.getObject() )) {
        return userName.getObject();
      } else if (profileId != null && StringUtils.isNotEmpty( profileId.getObject() )) {
        return profileId.getObject();
      } else {
        return null;
      }
    }
  }
  private static final long serialVersionUID = 1L;
  private IModel<String> profileId;
  private IModel<String> userName;
  private boolean linkEnabled = true;

  public ProfileActionLink(IModel<String> userName, IModel<String> profileId) {
    init( userName, profileId );
  }

  public ProfileActionLink(String id, IModel<String> userName, IModel<String> profileId) {
    super( id );
    init( userName, profileId );
  }

  public ProfileActionLink(String userName, String profileId) {
    init( new Model<String>( userName ), new Model<String>( profileId ) );
  }

  public ProfileActionLink(String id, String userName, String profileId) {
    super( id );
    init( new Model<String>( userName ), new Model<String>( profileId ) );
  }

  public String getUserString() {
    return new LabelModel().getObject();
  }

  private void init(IModel<String> userName, IModel<String> profileId) {
    this.profileId = profileId;
    this.userName = userName;
    setLabel( new LabelModel() );
    add( new Behavior[] { new Hint( new StringResourceModel( "profileActionLinkHint", this, new Model<ProfileActionLink>( this ) ) ) } );
    // Renders a placeholder tag when hidden, so Ajax updates can still find and replace the link.
    setOutputMarkupPlaceholderTag( true );
  }

  public boolean isLinkEnabled() {
    return linkEnabled;
  }

  @Override
  protected void onBeforeRender() {
    // The enabled state is recomputed before each render, so a later login or id change takes
    // effect on the next render.
    if (profileId == null || (profileId != null && StringUtils.isEmpty( profileId.getObject() )) || !DatenlaborSession.get().getUser().isAuthenticated()) {
      getLink().setEnabled( false );
    } else {
      getLink().setEnabled( isLinkEnabled() );
    }
    super.onBeforeRender();
  }

  @Override
  public void onClick() {
    DatenlaborPage _destination = null;
    ContentLocator _params = new ContentLocator();
      // The locator keeps a reference to the current page as well as the profile id.
      _params.setResponsePageReferenceKey( getPage() );
      _params.add( "id", profileId.getObject() );
      _destination = new ProfilePage( _params );
    _destination.storeResponsePage( getPage() );
    setResponsePage( _destination );
  }

  public void setLinkEnabled(boolean linkEnabled) {
    this.linkEnabled = linkEnabled;
  }
}
