/*
 * Login dialog page that binds a user name field and a password field to a UserCredentials object
 * through a CompoundPropertyModel, and pre-fills the name from the "user" query parameter. The
 * inner LoginPanel builds the form: labels, the submit and cancel actions, and the password-reset
 * and self-registration links, each of which can be hidden. The submit link's own handler is
 * empty, and the page's onSubmit does the authentication through DatenlaborSession. init either
 * redirects an already authenticated user to the home page or sets the page title, and appends
 * configured login HTML after the dialog content.
 */
package dlab.web.login;

import dlab.util.text.StringUtils;
import dlab.web.actions.BookmarkableActionLink;
import dlab.web.actions.StatelessActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.nameandaddress.SupportNameAndAddressPanel;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.StringValue;

/**
 * Generic login page.
 */
public class LoginPage extends AbstractLoginPage {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned while LoginPanel builds the form.
     */
    private PasswordTextField password;

    private class LoginPanel extends Panel {

        private static final long serialVersionUID = 1L;

        public LoginPanel(String id) {
            super(id);
            init();
        }

        public LoginPanel init() {
            // The explanation of required fields is hidden, even though both fields are required.
            setRequiredExplanationVisible(false);
            // The session is the model for the title resource, so the message text can refer to
            // session properties.
            setDialogTitle(new StringResourceModel("loginTitle", this, new Model<DatenlaborSession>(DatenlaborSession.get())));

            // The id "userName" is resolved by the inherited CompoundPropertyModel against
            // UserCredentials.userName.
            TextField<String> _user = new TextField<String>("userName", String.class);
            SmartLabel _userLabel = new SmartLabel("userNameLabel",
                    new StringResourceModel("userNameLabel", this, null), _user);
            // The label shows no access key, because the user field itself gets the top access key
            // below.
            _userLabel.setAccessKeyVisible(false);
            add(_userLabel);
            add(_user);
            _user.setRequired(true);
            _user.add(new Hint(new StringResourceModel("userNameHint", this, null)));
            _user.add(new AccessKey(getNavigationConfig().getAccessKeyTop()));
            _user.add(new Focus(false));

            // The id "password" binds this field to UserCredentials.password through the compound
            // model.
            password = new PasswordTextField("password");
            password.setType(String.class);
            add(new SmartLabel("passwordLabel",new StringResourceModel("passwordLabel", this, null), password));
            add(password);
            password.setRequired(true);

            ActionPanel _actions = new ActionPanel("actionList");
            add(_actions);

            SubmitActionLink _submit = new SubmitActionLink(new StringResourceModel("loginSubmitLabel", this, null),
                    getNavigationConfig().getAccessKeySubmit()) {
                private static final long serialVersionUID = 1L;

                // Left empty; the credentials are checked in the page's onSubmit.
                @Override
                public void onSubmit() {
                }
            };
            // Pressing Enter triggers this submit link.
            _submit.setOnEnterSubmit(true);
            _actions.add(_submit);

            StatelessActionLink _cancel = new StatelessActionLink(new StringResourceModel("loginCancelLabel", this, null),
                    getNavigationConfig().getAccessKeyCancel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void onClick() {
                    // Cancel skips authentication and uses activateResponse, the same call that
                    // follows a successful login.
                    activateResponse();
                }
            };
            _cancel.add(new AccessKey(getNavigationConfig().getAccessKeyCancel()));
            _actions.add(_cancel);
            // When the web config enforces authentication, cancel is hidden, so the dialog can
            // only be left by logging in.
            if (DatenlaborApplication.get().getWebConfig().isEnforceAuthentication()) {
                _cancel.setVisibilityAllowed(false);
            }

            WebMarkupContainer _passwordWrapper = new WebMarkupContainer("passwordWrapper");
            add(_passwordWrapper);

            BookmarkableActionLink _requestPassword = new BookmarkableActionLink("requestPassword",
                    getNavigationConfig().getResetPasswordPage(), null,
                    new StringResourceModel("requestPasswordLabel", this, new Model<LoginPanel>(this)), getNavigationConfig().getAccessKeyResetPassword());
            _passwordWrapper.add(_requestPassword);
            // The whole wrapper is hidden, surrounding markup included, when no reset-password
            // page is configured.
            if (getNavigationConfig().getResetPasswordPage() == null) {
                _passwordWrapper.setVisibilityAllowed(false);
            }

            WebMarkupContainer _registerWrapper = new WebMarkupContainer("registerWrapper");
            add(_registerWrapper);
            BookmarkableActionLink _registerUser = new BookmarkableActionLink("registerUser",
                    getNavigationConfig().getRegisterUserPage(), null,
                    new StringResourceModel("registerUserLabel", this, new Model<LoginPanel>(this)), getNavigationConfig().getAccessKeyRegisterUser());
            _registerWrapper.add(_registerUser);
            // The registration link shows only when a register page is configured and
            // self-registration is allowed.
            if (getNavigationConfig().getRegisterUserPage() == null || !getNavigationConfig().isAllowSelfRegistration()) {
                _registerWrapper.setVisibilityAllowed(false);
            }
            // The hint is attached whether or not the wrapper is visible.
            _registerUser.getLink().add(new Hint(new StringResourceModel("loginSelfregistryHint", this, null)));

            add(new SupportNameAndAddressPanel("supportInfo", false));

            return this;
        }
    }

    public LoginPage() {
        // The default model is set through the super constructor before init runs, so getUserName
        // and getPassword have a UserCredentials to read.
        super(new CompoundPropertyModel<Object>(new UserCredentials()));
        init();
    }

    public LoginPage(PageParameters parameters) {
        super(parameters);
        init();
    }

    @Override
    protected Panel createDialogContent(String id) {
        // When parameters exist, a fresh UserCredentials replaces any existing model; for
        // "?user=alice" the name field starts as "alice", and a missing parameter leaves it unset.
        if(getPageParameters() != null) {
            setDefaultModel(new CompoundPropertyModel<Object>(new UserCredentials()));
            StringValue _user = getPageParameters().get(USER_PARAM);
            if(!_user.isEmpty()) {
                ((UserCredentials) getDefaultModelObject()).setUserName(_user.toString());
            }
        }

        return new LoginPanel(id);
    }

    public String getPassword() {
        // The cast requires the default model object to be a UserCredentials, as set in the
        // constructor or in createDialogContent.
        return ((UserCredentials) getDefaultModelObject()).getPassword();
    }

    public String getUserName() {
        return ((UserCredentials) getDefaultModelObject()).getUserName();
    }

    private void init() {
        // A session that is already logged in is sent to the home page instead of seeing the form.
        if(isAuthenticated()) {
            setResponsePage(DatenlaborApplication.get().getHomePage());
        } else {
            setPageTitle(new StringResourceModel("loginPageTitle", this, new Model<LoginPage>(this)));
        }

        // Forces a markup id to be generated for the dialog content.
        getDialogContent().getMarkupId(true);
        getDialogContent().add(new Behavior() {
            private static final long serialVersionUID = 1L;

            @Override
            public void afterRender(Component component) {
                // The configured login HTML is written raw, after the dialog content's own markup,
                // and only when it is not empty.
                String _msg = getNavigationConfig().getLoginHtml();

                if(StringUtils.isNotEmpty(_msg)) {
                    component.getResponse().write(_msg + "\n");
                }
                super.afterRender(component);
            }
        });
    }

    @Override
    public void onSubmit() {
        DatenlaborSession _session = DatenlaborSession.get();
        // authenticate reports nothing back, so the result is read from isAuthenticated right
        // after.
        _session.authenticate(getUserName(), getPassword());
        if (!_session.isAuthenticated()) {
            // On failure the user stays on the page and sees the resource message as an error.
            error(getString("loginErrorAuthentication"));
        } else {
            // If Wicket recorded an intercepted request, that destination takes over; otherwise
            // activateResponse decides where the user goes next.
            continueToOriginalDestination();
            activateResponse();
        }
    }
}
