package dlab.web.security;

import dlab.api.profile.IProfileRequest;
import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.label.SmartLabel;
import dlab.web.page.PageConstructor;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows user-centric security-related information; security
 * information here is broadly referred to user id, name and role membership.
 * <p>
 * If the current user is an administrator then the admin status of the
 * shown user may be changed.
 * <p>
 * Resides in {@link dlab.web.security} package.
 */
public class UserSecurityPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(UserSecurityPanel.class);

    private WebMarkupContainer userIdWrapper;

    private Label userIdLabel;

    private Label userId;

    private WebMarkupContainer userRolesWrapper;

    private Label userRolesLabel;

    private Label userRoles;

    private WebMarkupContainer changePasswordWrapper;

    private ActionLink changePasswordAction;

    private WebMarkupContainer adminWrapper;

    private AjaxCheckBox adminAction;

    private SmartLabel adminLabel;

    private WebMarkupContainer userNameWrapper;

    private Label userNameLabel;

    private Label userName;

    /**
     * Constructor.
     * @param id              component id
     * @param person          a model of the person shown by this component
     */
    public UserSecurityPanel(String id, IModel<IPerson> person) {
        super(id);
        // The person model is wrapped so that, when the shown person is the logged-in user, the
        // session's user instance is displayed and edited instead.
        setDefaultModel(new UserModel(person));
        init();
    }

    /**
     * @return the model for this panel.
     */
    @SuppressWarnings("unchecked")
    private IModel<IPerson> getModel() {
        return (IModel<IPerson>) getDefaultModel();
    }

    /**
     * @return the object for this panel's model.
     */
    private IPerson getModelObject() {
        return (IPerson) getDefaultModelObject();
    }

    /**
     * @return the profile service running under the hood of this application
     *         object.
     */
    private IProfileService getProfileService() {
        return DatenlaborApplication.get().getProfileService();
    }

    /**
     * Initializes this panel by creating underlying components and setting
     * their
     * configuration flags.
     */
    private void init() {
        // A placeholder tag is required because the whole panel is repainted via Ajax after the
        // admin checkbox changes, even when parts of it are hidden.
        setOutputMarkupPlaceholderTag(true);

        // user id
        userIdWrapper = new WebMarkupContainer("userIdWrapper");
        add(userIdWrapper);
        userIdLabel = new Label("userIdLabel", new StringResourceModel("userIdLabel", this, null));
        userId = new Label("userId", new PropertyModel<String>(getModel(), "userId"));
        userIdWrapper.add(userIdLabel).add(userId);

        userNameWrapper = new WebMarkupContainer("userNameWrapper");
        add(userNameWrapper);
        userNameLabel = new Label("userNameLabel", new StringResourceModel("userNameLabel", this, null));
        userName = new Label("userName", new PropertyModel<String>(getModel(), "displayName"));
        userNameWrapper.add(userNameLabel).add(userName);

        adminWrapper = new WebMarkupContainer("adminWrapper");
        add(adminWrapper);

        adminAction = new AjaxCheckBox("adminCheck", new AdminModel()) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                if (target != null) {
                    // Repaints the whole panel, not just the checkbox, because the roles and
                    // visibility flags may change along with admin status.
                    target.add(UserSecurityPanel.this);
                }
            }
        };
        // Pins the rendered id to the markup id so the label's "for" attribute below points at the
        // checkbox.
        adminAction.add(new AttributeModifier("id", adminAction.getMarkupId()));

        // The label is built from the same person model, so its resource text can refer to the
        // shown user's properties.
        adminLabel = new SmartLabel("adminLabel", new StringResourceModel("adminLabel", this, getModel()), adminAction);
        adminLabel.add(new AttributeModifier("for", adminAction.getMarkupId()));

        adminWrapper.add(adminLabel).add(adminAction);

        changePasswordWrapper = new WebMarkupContainer("changePasswordWrapper");
        add(changePasswordWrapper);

        changePasswordAction = new ActionLink("changePasswordAction",
                new StringResourceModel("changePasswordActionLabel", this, null),
                DatenlaborApplication.get().getNavigationConfig().getAccessKeyChangePassword()) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick() {
                ContentLocator locator = new ContentLocator();
                locator.setResponsePageReferenceKey(getPage());
                // The target user is passed on only when editing someone else's password and that
                // user has a non-empty id; otherwise the page changes the current user's own
                // password.
                if (StringUtils.isDifferent(getUserId(), UserSecurityPanel.this.getModelObject().getUserId())
                        && StringUtils.isNotEmpty(UserSecurityPanel.this.getModelObject().getUserId())) {
                    locator.add("userId", UserSecurityPanel.this.getModelObject().getUserId());
                    locator.add("userDisplayName", UserSecurityPanel.this.getModelObject().getUserName());
                }
                setResponsePage(
                        PageConstructor
                                .createPage(
                                        DatenlaborApplication.get().getNavigationConfig().getChangePasswordPage(),
                                        locator));
            }

        };
        changePasswordWrapper.add(changePasswordAction);

        userRolesWrapper = new WebMarkupContainer("userRolesWrapper");
        add(userRolesWrapper);
        userRolesLabel = new Label("userRolesLabel", new StringResourceModel("userRolesLabel", this, null));
        userRoles = new Label("userRoles", new PropertyModel<String>(getModel(), "roles"));
        userRolesWrapper.add(userRolesLabel).add(userRoles);
    }

    /** {@inheritDoc} */
    @Override
    protected void onConfigure() {
        // All restricted sections start hidden on every configure and are reopened only by the
        // checks below, so a stale visibility never carries over between requests.
        changePasswordWrapper.setVisibilityAllowed(false);
        userRolesWrapper.setVisibilityAllowed(false);
        adminWrapper.setVisibilityAllowed(false);
        String currentUserId = DatenlaborSession.get().getUser().getUserId();
        // User ids are compared ignoring case, both here and when disabling the admin checkbox.
        if (StringUtils.isEqualIgnoreCase(currentUserId, getModelObject().getUserId())) {
            changePasswordWrapper.setVisibilityAllowed(true);
            // Roles are shown only to the user themselves and only when at least one role exists;
            // a null role list is treated as empty.
            if (getModelObject().getRoles() != null && getModelObject().getRoles().size() > 0)
                userRolesWrapper.setVisibilityAllowed(true);
        }
        // Administrators may change anyone's password and admin status.
        if (DatenlaborSession.get().getUser().isAdmin()) {
            changePasswordWrapper.setVisibilityAllowed(true);
            adminWrapper.setVisibilityAllowed(true);

            // An administrator cannot revoke their own admin status, which keeps the current
            // session from locking itself out.
            if (StringUtils.isEqualIgnoreCase(currentUserId, getModelObject().getUserId()))
                adminAction.setEnabled(false);
            else
                adminAction.setEnabled(true);
        }
        super.onConfigure();
    }

    /**
     * Sets the admin status of the user shown in this panel.
     *
     * @param admin
     *            the admin status to set.
     */
    private void setAdmin(boolean admin) {
        try {
            // The current session user is passed as the acting user.
            getProfileService().setAdmin(getModelObject().getUserId(), admin, DatenlaborSession.get().getUser());

            // Reload the user's profile to refresh the person instance
            IProfileRequest profileRequest = getProfileService().createProfileRequest();
            profileRequest.setProfileId(getModelObject().getUserId());
            profileRequest.setUser(DatenlaborSession.get().getUser());
            // The profile is reloaded after the change so the displayed person reflects what the
            // service actually stored, not just the requested value.
            getProfileService().loadProfile(profileRequest);

            // Set fresh values to the person instance that represents the
            // user that we are viewing currently; this is done to keep it in sync
            // with the user's profile status (particularly the boolean
            // 'admin').
            getModelObject().setAdmin(profileRequest.getProfile().getPerson().isAdmin());
            getModelObject().setRoles(profileRequest.getProfile().getPerson().getRoles());
        } catch (Exception e) {
            // Failures are only logged; the checkbox then re-reads the unchanged admin status from
            // the person on the next render.
            logger.error("Failure when setting admin status for user.", e);
        }
    }

    /**
     * Marshals a user's admin status between the content and the UI.
     * <p>
     * Resides in {@link dlab.web.security} package.
     */
    private class AdminModel extends Model<Boolean> {

        private static final long serialVersionUID = 1L;

        @Override
        public void setObject(Boolean object) {
            // Writing the model calls the profile service at once; the value is never held in the
            // model itself.
            setAdmin(object);
        }

        public Boolean getAdminStatus() {
            return getModelObject().isAdmin();
        }

        @Override
        public Boolean getObject() {
            // Always reads live from the shown person, so the checkbox matches the stored status
            // after every change.
            return getAdminStatus();
        }
    }

    /**
     * Marshals the {@link IPerson user} object between the parent component and
     * this panel.
     * <p>
     * Resides in {@link dlab.web.security} package.
     */
    private class UserModel extends Model<IPerson> {

        private static final long serialVersionUID = 1L;

        private IModel<IPerson> person;

        public UserModel(IModel<IPerson> person) {
            Arg.notNull(person, "person");
            this.person = person;
        }

        public IPerson getPersonObject() {
            IPerson currentUser = DatenlaborSession.get().getUser();
            // Comparison is by exact user id here, unlike the case-insensitive checks in
            // onConfigure.
            if (person.getObject() != null && currentUser.getUserId().equals(person.getObject().getUserId()))
                return currentUser;
            else
                return person.getObject();
        }

        @Override
        public IPerson getObject() {
            return getPersonObject();
        }
    }
}
