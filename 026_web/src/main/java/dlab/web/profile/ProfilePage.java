/*
 * Shows one user's profile as a tabbed dialog with address, security and settings tabs, plus Close
 * and Edit actions. The constructor builds a ProfileModel from the "id" page parameter, stores the
 * page to return to and then calls init, which sends the user to a message page when no profile
 * loads. The security and settings tabs and the Edit action share one access rule: the current
 * user must be an admin or be viewing their own profile. Edit passes the profile id and the
 * selected tab on to EditableProfilePage.
 */
package dlab.web.profile;

import dlab.api.profile.IProfile;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.dialog.DialogTabbedPage;
import dlab.web.message.MessagePage;
import dlab.web.nameandaddress.NameAndAddressPanel;
import dlab.web.security.UserSecurityPanel;
import dlab.web.select.Select2;
import dlab.web.settings.UserSettingsPanel;
import dlab.web.tabpanel.Tab;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class ProfilePage extends DialogTabbedPage {

	private static final long serialVersionUID = 1L;

	/**
	 * Page parameter holding the profile id; the constructor reads it and the Edit action writes
	 * it again so the editable page loads the same profile.
	 */
	public static final String USER_ID_PARAM = "id";

	/**
	 * Dialog heading, computed on every read so it follows the loaded profile; it falls back to
	 * the no-profile text when the display name is empty. The page itself is the resource model so
	 * the "dialogTitle" string can refer to page properties.
	 */
	private class DialogTitleModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (StringUtils.isEmpty(getUserDisplayName())) {
				return ProfilePage.this.getString("noProfileMessage");
			} else {
				return ProfilePage.this.getString("dialogTitle", new Model(
						ProfilePage.this));
			}
		}
	}

	/**
	 * Same rule as DialogTitleModel, for the browser page title, using the "noProfileTitle" and
	 * "pageTitle" resources.
	 */
	private class PageTitleModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (StringUtils.isEmpty(getUserDisplayName())) {
				return ProfilePage.this.getString("noProfileTitle");
			} else {
				return ProfilePage.this.getString("pageTitle", new Model(
						ProfilePage.this));
			}
		}
	}

	public ProfilePage(PageParameters parameters) {
		super(new ProfileModel(
				parameters != null ? parameters.get(USER_ID_PARAM).toString()
						: null));
		// init hands getResponsePage() to the no-profile message page, so the return target has to
		// be stored before init runs.
		storeResponsePage(getMostRecentPage(new ContentLocator(parameters).getResponsePageReferenceKey()));
		init();
	}

	@Override
	public List<ITab> createTabs() {

		List<ITab> _tabList = new ArrayList<>();
		// Each tab builds its panel only in getPanel, bound through a PropertyModel to one
		// property of the profile ("address", "person" or "settings"), so every panel reads from
		// the page's current profile.
		_tabList.add(new Tab(new StringResourceModel("addressPanelTitle", this,
				null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				NameAndAddressPanel _contactPanel = new NameAndAddressPanel(
						panelId, new CompoundPropertyModel(new PropertyModel(
								ProfilePage.this.getModel(), "address")));

				// The map inside the address panel is shown only when the application config
				// allows maps.
				_contactPanel.setMapVisible(isMapVisible());
				return _contactPanel;
			}
		});
		_tabList.add(new Tab(new StringResourceModel("securityPanelTitle", this,
				null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				UserSecurityPanel _userSecurityPanel = new UserSecurityPanel(
						panelId, new CompoundPropertyModel(new PropertyModel(
								ProfilePage.this.getModel(), "person")));

				return _userSecurityPanel;
			}

			@Override
			public boolean isVisible() {

				// Hidden unless the current user is an admin or the profile id equals the current
				// user's id; the settings tab and the Edit action apply the same test.
				if (!getAccessManager().isAdmin(getUser())
						&& !getUserId().equals(ProfilePage.this.getModel().getProfileId())) {
					return false;
				}

				return true;
			}
		});
		_tabList.add(new Tab(new StringResourceModel("settingsPanelTitle", this,
				null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(String panelId) {
				UserSettingsPanel _userSettingsPanel = new UserSettingsPanel(
						panelId, new CompoundPropertyModel(new PropertyModel(
								ProfilePage.this.getModel(), "settings")));

				return _userSettingsPanel;
			}

			@Override
			public boolean isVisible() {

				if (!getAccessManager().isAdmin(getUser())
						&& !getUserId().equals(ProfilePage.this.getModel().getProfileId())) {
					return false;
				}

				return true;
			}
		});
		return _tabList;
	}

	public ProfileModel getModel() {
		return (ProfileModel) getDefaultModel();
	}

	public IProfile getModelObject() {
		return (IProfile) getDefaultModelObject();
	}

	@Override
	public String getUserDisplayName() {
		return getModelObject().getPerson().getDisplayName();
	}

	private void init() {
		setPageTitle(new PageTitleModel());
		setDialogTitle(new DialogTitleModel());
		// A missing profile aborts page construction: RestartResponseException makes Wicket render
		// the message page instead of this one, and its OK link returns to the stored response
		// page.
		if (getModelObject() == null) {

			MessagePage _message = new MessagePage(getResponsePage());
			_message.setMessageTitle(new StringResourceModel("noProfileTitle",
					this, null));
			_message.setMessage(new StringResourceModel("noProfileMessage",
					this, null));
			_message.add(new ActionLink(getNavigationConfig().getLabelOk(),
					getNavigationConfig().getAccessKeyOk()) {

				private static final long serialVersionUID = 1L;

				@Override
				public void onClick() {
					activateResponse();
				}
			});

			throw new RestartResponseException(_message);
		}

		addDialogAction(new ActionLink(getNavigationConfig().getLabelClose(),
				getNavigationConfig().getAccessKeyClose()) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				activateResponse();
			}
		});
		addDialogAction(new ActionLink(getNavigationConfig().getLabelEdit(),
				getNavigationConfig().getAccessKeyEdit()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {

				// Re-evaluated on each render, so visibility follows the current user and profile;
				// an admin may edit any profile, other users only their own.
				setVisibilityAllowed(getAccessManager().isAdmin(getUser())
						|| getUserId().equals(ProfilePage.this.getModel().getProfileId()));

				return super.calculateVisibility();
			}

			@Override
			public void onClick() {

				PageParameters _params = new PageParameters();
				// EditableProfilePage receives the profile id and the currently selected tab as
				// page parameters.
				_params.add(USER_ID_PARAM, ProfilePage.this.getModel()
						.getProfileId());
				_params.add("tab", getSelectedTab());

				// With a configured return target, the edit page is built as an instance whose
				// response page is this page, so leaving it comes back here; otherwise it is
				// requested by class and parameters alone.
				if (hasResponseConfigured()) {

					EditableProfilePage _page = new EditableProfilePage(_params);
					_page.storeResponsePage(ProfilePage.this);

					setResponsePage(_page);

				} else {
					setResponsePage(EditableProfilePage.class, _params);
				}
			}
		});
	}

	@Override
	public boolean isEnforceAuthentication() {
		return true;
	}

	/**
	 * Reads the application-wide maps flag; the cast requires the running application to be a
	 * DatenlaborApplication.
	 */
	private boolean isMapVisible() {
		DatenlaborApplication _application = (DatenlaborApplication) getApplication();
		return _application.getApplicationConfig().isAllowMaps();
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		// The Select2 stylesheet is added ahead of the parent's header contributions.
		response.render(Select2.getCssResource());
		super.renderHead(response);
	}
}
