/*
 * Tabbed dialog page for editing a user profile, split into address, security and settings tabs,
 * each bound to one property of the profile. Construction loads the profile through a profile
 * model and applies a tab index from the request. It then redirects to the read-only profile page
 * when the caller neither owns the profile nor has the admin role. Saving sends the edited profile
 * to the profile service; success returns to the configured response page or the profile view, and
 * any failure shows an error prompt page.
 */
package dlab.web.profile;

import dlab.api.exceptions.directory.DirectoryException;
import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileRequest;
import dlab.web.actions.ActionLink;
import dlab.web.actions.AjaxCancelActionLink;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.dialog.DialogTabbedEditablePage;
import dlab.web.message.MessagePage;
import dlab.web.nameandaddress.NameAndAddressEditPanel;
import dlab.web.security.UserSecurityPanel;
import dlab.web.select.Select2;
import dlab.web.session.DatenlaborSession;
import dlab.web.settings.UserSettingsPanel;
import dlab.web.tabpanel.IValidateableTab;
import dlab.web.tabpanel.Tab;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.StringValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditableProfilePage extends DialogTabbedEditablePage {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger( EditableProfilePage.class );
  private String profileId;

  public EditableProfilePage(PageParameters parameters) {
    // The profile is loaded once here, and the loaded object itself, not the loadable model,
    // becomes the page's compound model, so every tab edits that same instance until it is stored.
    super( new CompoundPropertyModel( new ProfileModel( parameters ).getObject() ) );
    init( parameters );
  }

  /**
   * Logs the failure and builds an error page whose message tells directory failures apart from
   * all others; its OK action goes back to the configured response page, or else to the profile
   * view for this page's id.
   */
  private MessagePage createStorageFailurePrompt(Throwable failure) {
    logger.error( "Failure when storing", failure );
    MessagePage _prompt = new MessagePage();
    _prompt.setPageTitle( new StringResourceModel( "errorPageTitle", this, null ) );
    _prompt.setMessageTitle( new StringResourceModel( "errorMessageTitle", this, null ) );
    if (failure instanceof DirectoryException) {
      _prompt.setMessage( new StringResourceModel( "errorDirectoryException", this, null ) );
    } else {
      _prompt.setMessage( new StringResourceModel( "errorRepositoryException", this, null ) );
    }
    _prompt.setSupportInfoVisible( true );
    _prompt.addAction( new ActionLink( getNavigationConfig().getLabelOk(), getNavigationConfig().getAccessKeyOk() ) {

      private static final long serialVersionUID = 1L;

      @Override
      public void onClick() {
        if (EditableProfilePage.this.hasResponseConfigured()) {
          EditableProfilePage.this.activateResponse();
        } else {
          PageParameters _params = new PageParameters();
          _params.set( "id", profileId );
          setResponsePage( ProfilePage.class, _params );
        }
      }
    } );
    return _prompt;
  }

  @Override
  public List<IValidateableTab> createTabs() {
    List<IValidateableTab> _tabList = new ArrayList<>();
      // add contact data panel
      _tabList.add( new Tab( new StringResourceModel( "addressPanelTitle", this, null ) ) {
        private static final long serialVersionUID = 1L;

        @Override
        public Panel getPanel(String panelId) {
          // Each tab panel is built when requested, on a compound model of one profile property
          // (here the address), so its fields bind to that object's properties by name.
          return new NameAndAddressEditPanel( panelId, new CompoundPropertyModel( new PropertyModel( getModel(), "address" ) ) );
        }
      } );
      // add security data panel
      _tabList.add( new Tab( new StringResourceModel( "securityPanelTitle", this, null ) ) {
        private static final long serialVersionUID = 1L;

        @Override
        public Panel getPanel(String panelId) {
          return new UserSecurityPanel( panelId, new CompoundPropertyModel( new PropertyModel( getModel(), "person" ) ) );
        }
      } );
      // add user settings panel
      _tabList.add( new Tab( new StringResourceModel( "settingsPanelTitle", this, null ) ) {
        private static final long serialVersionUID = 1L;

        @Override
        public Panel getPanel(String panelId) {
          return new UserSettingsPanel( panelId, new CompoundPropertyModel( new PropertyModel( getModel(), "settings" ) ) );
        }
      } );
    return _tabList;
  }

  @SuppressWarnings("unchecked")
  public IModel<? extends IProfile> getModel() {
    return (IModel<? extends IProfile>) getDefaultModel();
  }

  public IProfile getModelObject() {
    return (IProfile) getDefaultModelObject();
  }

  /**
   * The id comes from the "id" parameter; when none is found, the session user's id is used, so
   * the page edits the caller's own profile.
   */
  public String getProfileId(PageParameters parameters) {
    if (parameters != null) {
      profileId = parameters.get( "id" ).toString();
    }
    if (profileId == null) {
      profileId = getUserId();
    }
    return profileId;
  }

  @Override
  public String getUserDisplayName() {
    return getModelObject().getPerson().getDisplayName();
  }

  private void init(PageParameters parameters) {
    if (parameters != null) {
      StringValue _tab = parameters.get( "tab" );
      // A tab value must be numeric, since toInt throws on other text; an absent tab keeps the
      // default selection.
      if (!_tab.isEmpty()) {
        setSelectedTab( _tab.toInt() );
      }
    }
    profileId = getProfileId( parameters );
    // The id comparison ignores case. For a foreign profile without the admin role, the response
    // restarts on the read-only profile page, carrying the id and selected tab, and keeps the
    // return target when one is configured.
    if (profileId != null && !profileId.equalsIgnoreCase( getUserId() ) && !getUser().hasRole( "ADMIN_ROLE" )) {
      PageParameters _params = new PageParameters();
      _params.add( "id", profileId );
      _params.add( "dialogContent", getSelectedTab() );
      if (hasResponseConfigured()) {
        ProfilePage _page = new ProfilePage( _params );
        _page.storeResponseFrom( this );
        throw new RestartResponseException( _page );
      } else {
        throw new RestartResponseException( ProfilePage.class, _params );
      }
    }
    setPageTitle( new StringResourceModel( "pageTitle", this, null ) );
    // The dialog title resource is resolved against the profile model, so its text can use profile
    // properties.
    setDialogTitle( new StringResourceModel( "dialogTitle", this, getDefaultModel() ) );
    SubmitActionLink _submit = new SubmitActionLink( getNavigationConfig().getLabelEditSubmit(), getNavigationConfig().getAccessKeySubmit() ) {
      private static final long serialVersionUID = 1L;

      @Override
      public void onSubmit() {
      }
    };
    addDialogAction( _submit );
    AjaxModalYesNoActionLink _cancel = new AjaxCancelActionLink() {
      private static final long serialVersionUID = 1L;

      @Override
      public void onYes(AjaxRequestTarget target) {
        // Confirming the cancel goes straight to the configured response without storing anything.
        EditableProfilePage.this.activateResponse();
      }
    };
    addDialogAction( _cancel );
  }

  @Override
  public boolean isEnforceAuthentication() {
    return true;
  }

  @Override
  public void onSubmit() {
    // The store request carries the session user, locale and time zone alongside the edited
    // profile and its id.
    IProfileRequest _request = getProfileService().createProfileRequest();
    _request.setUser( DatenlaborSession.get().getUser() );
    _request.setUserLocale( DatenlaborSession.get().getLocale() );
    _request.setUserTimeZone( DatenlaborSession.get().getTimeZone() );
    _request.setProfile( getModelObject() );
    _request.setProfileId( getModelObject().getProfileId() );
    try {
      getProfileService().storeProfile( _request );
      if (hasResponseConfigured()) {
        activateResponse();
      } else {
        PageParameters _params = new PageParameters();
        _params.add( "id", profileId );
        setResponsePage( ProfilePage.class, _params );
      }
    } catch (Throwable t) {
      setResponsePage( createStorageFailurePrompt( t ) );
    }
  }

  @Override
  public void renderHead(IHeaderResponse response) {
    // Select2 styles are rendered before the superclass's header contributions.
    response.render( Select2.getCssResource() );
    super.renderHead( response );
  }
}
