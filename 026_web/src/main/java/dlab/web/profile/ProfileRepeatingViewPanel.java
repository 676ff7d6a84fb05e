/*
 * Shows profiles in a paged, searchable table where each row can be opened or removed, and offers
 * a semicolon-separated export of the same rows. The single ProfileRepeatingViewDataProvider in a
 * field feeds the DataView rows, the sortable caption labels, the navigator's result count and
 * search query, and the export text, so all of them see the same filtered list. Clicking a row or
 * its open link builds a ProfilePage for that profile id and hands it the current page before
 * switching to it. A remove broadcasts a RefreshAjaxTargetEvent to the page, and onBeforeRender
 * hides the caption row while the provider reports no entries.
 */
package dlab.web.profile;

import dlab.api.profile.IProfile;
import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractActionLink;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.ExportActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.link.MailLink;
import dlab.web.link.SkypeLink;
import dlab.web.navigation.view.AjaxRemoveActionLink;
import dlab.web.navigation.view.OpenActionLink;
import dlab.web.navigation.view.SearchablePagingNavigator;
import dlab.web.navigation.view.ViewCaptionModel;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.IResource;

public class ProfileRepeatingViewPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once in init and shared by the caption models, the DataView, the navigator and the
	 * export link, so a query set by the navigator affects all of them.
	 */
	private ProfileRepeatingViewDataProvider profileProvider;

	/**
	 * Kept as a field so onBeforeRender can switch the caption row on and off after init has built
	 * it.
	 */
	private WebMarkupContainer profileCaption;

	/**
	 * Shows an asterisk for administrators, nothing otherwise.
	 */
	private class AdminLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;
		private IPerson person;
		
		public AdminLabelModel(IPerson person) {
			this.person = person;
		}

		public String getObject() {
			// Returning null rather than an empty string leaves the label empty for non-admins and
			// for a null person.
			return person!=null&&person.isAdmin() ? "*":null;
		}
		
	}
	
	public ProfileRepeatingViewPanel(String id) {
		super(id);
		// init builds the whole component tree and relies on the component id already set by
		// super(id).
		init();
	}

	private ExportActionLink createExportLink(String id) {
		return new ExportActionLink(id) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// The link is shown only when the session user is an admin and the provider has at
				// least one entry; the flag is stored first and then read back as the result.
				setVisibilityAllowed(getUser().isAdmin()&&!profileProvider.isEmpty());
				return isVisibilityAllowed();
			}
			
			@Override
			public String getExportText(IResource.Attributes attributes) {
				// The header row reuses the caption resource keys, so its column order must stay
				// in step with the value order in the loop below: given name, surname, admin, user
				// id, mail, Skype, phone, city, country.
				StringBuilder _export = new StringBuilder();
				
				_export.append(getString("givenNameCaption"));
				_export.append(";");
				_export.append(getString("surnameCaption"));
				_export.append(";");
				_export.append(getString("adminCaption"));
				_export.append(";");
				_export.append(getString("userIdCaption"));
				_export.append(";");
				_export.append(getString("mailAddressCaption"));
				_export.append(";");
				_export.append(getString("skypeAddressCaption"));
				_export.append(";");
				_export.append(getString("phoneCaption"));
				_export.append(";");
				_export.append(getString("cityCaption"));
				_export.append(";");
				_export.append(getString("countryCaption"));
				_export.append("\n");
				
				
				// Exports every entry the provider lists under its current query, not only the
				// rows on the visible page.
				for(IProfile profile : profileProvider.getList()) {
					_export.append(prepare(profile.getPerson().getGivenName()));
					_export.append(";");
					_export.append(prepare(profile.getPerson().getSurname()));
					_export.append(";");
					// The boolean overload turns the admin flag into "*" or an empty cell,
					// matching the asterisk shown in the table.
					_export.append(prepare(profile.getPerson().isAdmin()));
					_export.append(";");
					_export.append(prepare(profile.getPerson().getUserId()));
					_export.append(";");
					_export.append(prepare(profile.getPerson().getMailAddress()));
					_export.append(";");
					_export.append(prepare(profile.getAddress().getSkypeUser()));
					_export.append(";");
					_export.append(prepare(profile.getAddress().getPhone()));
					_export.append(";");
					_export.append(prepare(profile.getAddress().getCity()));
					_export.append(";");
					_export.append(prepare(profile.getAddress().getCountry()));
					_export.append("\n");
				}
				
				return _export.toString();
			}

			private String prepare(boolean bool) {
				return bool ? "*":"";
			}
			
			// Makes a value fit one cell: null becomes empty, line breaks become a pilcrow so a
			// value never ends a row, and semicolons become commas so they never shift later
			// columns.
			private String prepare(String value) {
				if (value==null)
					return "";
				// CRLF is replaced before a lone LF; in the other order "\r\n" would become "\r¶"
				// and leave a stray carriage return. For example "a;b\r\nc" becomes "a,b¶c".
				value = value.replaceAll("\r\n", "¶");
				value = value.replaceAll("\n", "¶");
				value = value.replaceAll(";", ",");
				return value;
			}
			
		};
	}
	
	/**
	 * Makes the whole row clickable with the same navigation as createOpenLink; onBind adds a
	 * pointer cursor style to the component the behaviour is bound to.
	 */
	private AjaxEventBehavior createOpenBehavior(final String profileId) {
		return new AjaxEventBehavior("onclick") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onBind() {
				getComponent().add(
						new AttributeModifier("style", "cursor:pointer;"));

				super.onBind();
			}

			protected void onEvent(AjaxRequestTarget target) {
				DatenlaborPage _destination = null;

				PageParameters _params = new PageParameters();
				// The destination page receives the profile id as the "id" page parameter.
				_params.add("id", profileId);

				_destination = new ProfilePage(_params);
				// The current page is passed to the destination before it becomes the response
				// page.
				_destination.storeResponsePage(getPage());
				setResponsePage(_destination);
			}

		};
	}
	
	private AbstractActionLink createOpenLink(final String profileId) {
		return new OpenActionLink("openActionLink") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				DatenlaborPage _destination = null;

				PageParameters _params = new PageParameters();
				_params.add("id", profileId);

				_destination = new ProfilePage(_params);
				_destination.storeResponsePage(getPage());
				setResponsePage(_destination);
			}
		};
	}
	
	private AjaxActionLink createRemoveLink(final String profileId, String userName) {
		return new AjaxRemoveActionLink("removeActionLink") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// Visibility is allowed only for users with ADMIN_ROLE; the final answer still
				// comes from super.calculateVisibility, which can hide the link further.
				if (DatenlaborSession.get().getUser().hasRole("ADMIN_ROLE")) {
					setVisibilityAllowed(true);
				}
				else {
					setVisibilityAllowed(false);
				}
					
				return super.calculateVisibility();
			}
			
			@Override
			public void onAfterRemoval(AjaxRequestTarget target) {
				// Sends the event breadth first from the page down, so components listening for it
				// can react within this same Ajax request.
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
			
			@Override
			public void onError(AjaxRequestTarget target, Throwable t) {
				// The error path sends the same refresh event, so the page is updated after a
				// failed removal as well.
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
			
			@Override
			public void performRemoval() {
				IProfileService _profileService = DatenlaborApplication.get().getProfileService();

				// A failure in the service is not rethrown; it becomes a feedback message whose
				// key is resolved against this panel.
				try {
					_profileService.removeProfile(profileId, DatenlaborSession
							.get().getUser());
				} catch (Exception e) {
					error(new StringResourceModel("errorProfileNotRemoved", ProfileRepeatingViewPanel.this, null).getString());
				}
			}
			
		};
	}
	
	private void init() {
		this.profileProvider = new ProfileRepeatingViewDataProvider();
		
		// Sink for Ajax target events, added to this panel before the components below.
		add(new AjaxTargetEventSink());
		
		add(createExportLink("exportAction"));
		
		add(profileCaption = new WebMarkupContainer("profileCaption"));

		// The action column has a plain caption with no property path, unlike the columns below.
		// Escaping is off on all captions, so the resource texts may contain markup.
		Label _actionCaption = new Label("actionCaption",new StringResourceModel("actionCaption", this, null));
		_actionCaption.setEscapeModelStrings(false);
		profileCaption.add(_actionCaption);
		
		// Each ViewCaptionModel combines the caption text with the provider and a property path
		// such as "person.givenName".
		Label _givenNameCaption = new Label("givenNameCaption",new ViewCaptionModel(new StringResourceModel("givenNameCaption", this, null), profileProvider, "person.givenName"));
		_givenNameCaption.setEscapeModelStrings(false);
		profileCaption.add(_givenNameCaption);
		
		Label _surnameCaption = new Label("surnameCaption",new ViewCaptionModel(new StringResourceModel("surnameCaption", this, null), profileProvider, "person.surname"));
		_surnameCaption.setEscapeModelStrings(false);
		profileCaption.add(_surnameCaption);
		
		Label _adminCaption = new Label("adminCaption",new ViewCaptionModel(new StringResourceModel("adminCaption", this, null), profileProvider, "person.admin"));
		_adminCaption.setEscapeModelStrings(false);
		profileCaption.add(_adminCaption);
		
		Label _userIdCaption = new Label("userIdCaption",new ViewCaptionModel(new StringResourceModel("userIdCaption", this, null), profileProvider, "person.userId"));
		_userIdCaption.setEscapeModelStrings(false);
		profileCaption.add(_userIdCaption);

		Label _mailAddressCaption = new Label("mailAddressCaption",new ViewCaptionModel(new StringResourceModel("mailAddressCaption", this, null), profileProvider, "person.mailAddress"));
		_mailAddressCaption.setEscapeModelStrings(false);
		profileCaption.add(_mailAddressCaption);

		Label _skypeAddressCaption = new Label("skypeAddressCaption",new ViewCaptionModel(new StringResourceModel("skypeAddressCaption", this, null),profileProvider, "address.skypeAddress"));
		_skypeAddressCaption.setEscapeModelStrings(false);
		profileCaption.add(_skypeAddressCaption);

		Label _phoneCaption = new Label("phoneCaption",new ViewCaptionModel(new StringResourceModel("phoneCaption", this, null), profileProvider, "address.phone"));
		_phoneCaption.setEscapeModelStrings(false);
		profileCaption.add(_phoneCaption);

		Label _cityCaption = new Label("cityCaption",new ViewCaptionModel(new StringResourceModel("cityCaption", this, null), profileProvider, "address.city"));
		_cityCaption.setEscapeModelStrings(false);
		profileCaption.add(_cityCaption);

		Label _countryCaption = new Label("countryCaption",new ViewCaptionModel(new StringResourceModel("countryCaption", this, null), profileProvider, "address.country"));
		_countryCaption.setEscapeModelStrings(false);
		profileCaption.add(_countryCaption);
		
		// The number of rows per page comes from the session setting at construction time.
		DataView<IProfile> _profileRow = new DataView<IProfile>("profileRow", profileProvider, DatenlaborSession.get().getEntriesInRepeatingView()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(Item<IProfile> item) {
				
				// populateItem runs for each row shown on the current page; every component below
				// is built from this one profile.
				IProfile _profile = item.getModelObject();

				item.add(createOpenLink(_profile.getProfileId()));
				item.add(createOpenBehavior(_profile.getProfileId()));
				item.add(createRemoveLink(_profile.getProfileId(), _profile.getPerson().getDisplayName()));
				
				item.add(new Label("userIdLabel",_profile.getPerson().getUserId()));
				item.add(new Label("givenNameLabel",_profile.getPerson().getGivenName()));
				item.add(new Label("surnameLabel",_profile.getPerson().getSurname()));
				item.add(new Label("adminLabel",new AdminLabelModel(_profile.getPerson())));
				// The mail link receives both the person's mail address and the address record's
				// mail address.
				item.add(new MailLink("mailLink",_profile.getPerson().getMailAddress(), _profile.getAddress().getMailAddress()));
				item.add(new SkypeLink("skypeLink",_profile.getAddress().getSkypeUser(), _profile.getAddress().getSkypeUser()));
				
				// Each wrapper holds a caption and a value and is hidden when the value is null;
				// an empty string is still shown.
				WebMarkupContainer _phoneWrapper = new WebMarkupContainer("phoneWrapper");
				item.add(_phoneWrapper);
				_phoneWrapper.add(new Label("phoneLabel", new StringResourceModel("phoneLabel", this, null)));
				_phoneWrapper.add(new Label("phone",_profile.getAddress().getPhone()));
				if (_profile.getAddress().getPhone()==null) {
					_phoneWrapper.setVisibilityAllowed(false);
				}

				WebMarkupContainer _mobilePhoneWrapper = new WebMarkupContainer("mobilePhoneWrapper");
				item.add(_mobilePhoneWrapper);
				_mobilePhoneWrapper.add(new Label("mobilePhoneLabel", new StringResourceModel("mobilePhoneLabel", this, null)));
				_mobilePhoneWrapper.add(new Label("mobilePhone",_profile.getAddress().getMobilePhone()));
				if (_profile.getAddress().getMobilePhone()==null) {
					_mobilePhoneWrapper.setVisibilityAllowed(false);
				}

				WebMarkupContainer _faxWrapper = new WebMarkupContainer("faxWrapper");
				item.add(_faxWrapper);
				_faxWrapper.add(new Label("faxLabel",new StringResourceModel("faxLabel", this, null)));
				_faxWrapper.add(new Label("fax",_profile.getAddress().getFax()));
				if (_profile.getAddress().getFax()==null) {
					_faxWrapper.setVisibilityAllowed(false);
				}

				item.add(new Label("cityLabel",_profile.getAddress().getCity()));
				item.add(new Label("countryLabel",_profile.getAddress().getCountry()));
			
			}
		};
		add(_profileRow);

		SearchablePagingNavigator _navigator = new SearchablePagingNavigator("repeatingViewNavigator", true, true, _profileRow) {

			private static final long serialVersionUID = 1L;

			@Override
			public int getSearchResultCount() {
				// The provider's long size is narrowed to int for the navigator.
				return (int)profileProvider.size();
			}
			
			@Override
			public void onAjaxEvent(AjaxRequestTarget target) {
				// The target is null outside an Ajax request, so the panel is only added for
				// repainting when there is one.
				if (target!=null) {
					target.add(ProfileRepeatingViewPanel.this);
				}
			}
			
			@Override
			public void performSearch(String query, int maxResultEntries) {
				// A null or empty query clears the filter through resetSearch instead of being
				// stored.
				if (StringUtils.isNotEmpty(query)) {
					profileProvider.setQuery(query);
				}
				else {
					resetSearch();
				}
			}
			
			@Override
			public void resetSearch() {
				profileProvider.setQuery(null);
			}
			
		};
		_navigator.setQueryRequired(true);

		add(_navigator);
		
	}
		
	@Override
	protected void onBeforeRender() {
		// When the provider is empty the caption row is hidden; this is decided before
		// super.onBeforeRender so that rendering sees the updated visibility.
		if(profileProvider.size()<=0l) {
			profileCaption.setVisibilityAllowed(false);
		}
		else {
			profileCaption.setVisibilityAllowed(true);
		}
		
		super.onBeforeRender();
	}
	
}
