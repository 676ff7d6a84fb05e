/*
 * Provides a self-service registration dialog. The page binds a RegisterUser model to a form panel
 * with name, mail address, optional user id and optional password fields. On submit it copies the
 * model into a UserRegistrationRequest for the registration service. The base page builds the form
 * and calls createDialogContent while its own constructor runs, so the panel exists before this
 * page's init() checks whether registration is allowed. Success leads to a message page whose OK
 * action calls activateResponse(); each caught failure adds a localized error to the feedback and
 * keeps the dialog shown.
 */
package dlab.web.selfservice;

import dlab.api.exceptions.directory.DuplicateUserIdException;
import dlab.api.exceptions.directory.NoUserRegisteredException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.exceptions.security.NoRegistrationSentException;
import dlab.api.security.ILoginUrlCreator;
import dlab.api.web.page.IgnoreAuthentication;
import dlab.security.UserRegistrationRequest;
import dlab.web.actions.ActionLink;
import dlab.web.actions.StatelessActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.login.AbstractLoginPage;
import dlab.web.message.MessagePage;
import dlab.web.nameandaddress.SupportNameAndAddressPanel;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.RestartResponseException;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.form.validation.EqualPasswordInputValidator;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.validation.validator.EmailAddressValidator;

/**
 * Registers a user.
 */
@IgnoreAuthentication
public class RegisterUserPage extends SelfServicePage {
	/**
	 * Form content bound through the page's compound property model, so each field id (givenName,
	 * surname, mailAddress, userId, password, passwordRepeat) is also the model property it reads
	 * and writes.
	 */
	private class RegisterUserPanel extends Panel {
		private static final long	serialVersionUID	= 1L;

		/**
		 * Creates the pre-filled panel.
		 *
		 * @param id Dialog content id.
		 * @param userData Pre-filled user data.
		 */
		public RegisterUserPanel(String id, CompoundPropertyModel<IRegisterUser> userData) {
			super(id, userData);
			init();
		}

		/**
		 * Gets the password validation explanation
		 *
		 * @return Password validation explanation or an empty string if no password service is available
		 * @see PasswordValidator
		 */
		@SuppressWarnings("synthetic-access")
		public String getExplanation() {
			// Without a password service there is no rule text, so an empty string is returned
			// instead of null.
			if (getPasswordService() != null) {
				return getPasswordService().getValidationExplanation(getLocale());
			}
			return "";
		}

		/**
		 * Initializes the registration panel
		 *
		 * @return Current panel
		 */
		public RegisterUserPanel init() {
			// Required fields are checked by Wicket before the form's onSubmit runs, so the page's
			// onSubmit only sees filled values.
			TextField<String> _givenName = new TextField<>("givenName", String.class);
			_givenName.setRequired(true);
			// The top access key and initial focus go to the given name, the first field of the
			// dialog.
			_givenName.add(new AccessKey(getNavigationConfig().getAccessKeyTop()));
			_givenName.add(new Focus());
			add(new SmartLabel("givenNameLabel", new StringResourceModel("givenNameLabel", this, null), _givenName));
			add(_givenName);

			TextField<String> _surname = new TextField<>("surname", String.class);
			_surname.setRequired(true);
			add(new SmartLabel("surnameLabel", new StringResourceModel("surnameLabel", this, null), _surname));
			add(_surname);

			TextField<String> _mailAddress = new TextField<>("mailAddress", String.class);
			_mailAddress.setRequired(true);
			add(new SmartLabel(
					"mailAddressLabel", new StringResourceModel("mailAddressLabel", this, null), _mailAddress));
			// Malformed addresses are rejected during validation and never reach the registration
			// service.
			_mailAddress.add(EmailAddressValidator.getInstance());
			add(_mailAddress);

			// Passing the panel as resource model lets property expressions in the localized text
			// be resolved against this panel, e.g. its explanation.
			add(new MultiLineLabel(
					"userIdExplanation",
					new StringResourceModel("userIdExplanation", this, new Model<>(this))));
			// Stored in the page field so onSubmit can attach the duplicate-id error to this
			// field. This runs inside the base constructor; because the page field has no
			// initializer, the assignment survives after that constructor returns.
			userId = new TextField<>("userId", String.class);
			// Not required, so an empty entry leaves the model's user id null when the request is
			// built.
			userId.setRequired(false);
			add(new SmartLabel("userIdLabel", new StringResourceModel("userIdLabel", this, null), userId));
			add(userId);

			// getForm() is already set here because the base page creates the form before asking
			// for the dialog content.
			PasswordTextField _password = new PasswordTextField("password");
			add(new SmartLabel("passwordLabel", new StringResourceModel("passwordLabel", this, null), _password));
			_password.add(new PasswordValidator());
			// PasswordTextField is required by default in Wicket, so making the password optional
			// needs this explicit call.
			_password.setRequired(false);
			_password.setType(String.class);
			// Keeps the typed value when the page is shown again, so after a service error the
			// user does not have to retype the password.
			_password.setResetPassword(false);
			add(_password);
			add(new MultiLineLabel(
					"passwordExplanation",
					new StringResourceModel("passwordExplanation", this, new Model<>(this))));

			PasswordTextField _passwordRepeat = new PasswordTextField("passwordRepeat");
			add(new SmartLabel(
					"passwordRepeatLabel",
					new StringResourceModel("passwordRepeatLabel", this, null),
					_passwordRepeat));
			// Repeat field is also optional; it is only compared with the password by the form
			// validator below.
			_passwordRepeat.setType(String.class);
			_passwordRepeat.setRequired(false);
			_passwordRepeat.setResetPassword(false);
			add(_passwordRepeat);
			add(new MultiLineLabel(
					"passwordRepeatExplanation",
					new StringResourceModel(
							"passwordRepeatExplanation",
							this,
							new Model<>(this))));

			// The validator sits on the form because it compares two components; a mismatch is
			// reported and stops submission before the page's onSubmit is reached.
			getForm().add(new EqualPasswordInputValidator(_password, _passwordRepeat));

			ActionPanel _actions = new ActionPanel("actionList");
			add(_actions);
			SubmitActionLink _submit =
					new SubmitActionLink(
							new StringResourceModel("registerUserSubmit", this, null),
							getNavigationConfig().getAccessKeySubmit()) {
						private static final long	serialVersionUID	= 1L;

						@Override
						public void onSubmit() {
							// the submission is handled by the page's onSubmit()
						}
					};
			// Pressing Enter in any field submits through this link.
			_submit.setOnEnterSubmit(true);
			_actions.add(_submit);

			StatelessActionLink _cancel =
					new StatelessActionLink(
							new StringResourceModel("registerUserCancel", this, null),
							getNavigationConfig().getAccessKeyCancel()) {
						private static final long	serialVersionUID	= 1L;

						@SuppressWarnings("synthetic-access")
						@Override
						public void onClick() {
							// Cancel calls activateResponse() without submitting the form, so no
							// validation runs.
							activateResponse();
						}
					};
			_actions.add(_cancel);

			SupportNameAndAddressPanel _supportInfo = new SupportNameAndAddressPanel("supportInfo", false);
			add(_supportInfo);

			return this;
		}
	}

	private static final long			serialVersionUID	= 1L;

	/**
	 * Field the panel fills during construction; onSubmit uses it to report a duplicate user id on
	 * the field itself.
	 */
	private TextField<String>			userId;

	/**
	 * Creates an empty register user page
	 */
	public RegisterUserPage() {
		// The base constructor builds form and panel against this model; init() then applies the
		// access check and the titles.
		super(new CompoundPropertyModel<RegisterUser>(new RegisterUser()));
		init();
	}

	/**
	 * @see dlab.web.selfservice.SelfServicePage#createDialogContent(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Panel createDialogContent(String id) {
		// Unchecked cast: the panel reads the model through IRegisterUser, the same type
		// getModelObject casts to.
		return new RegisterUserPanel(id, (CompoundPropertyModel<IRegisterUser>) getDefaultModel());
	}

	/**
	 * Creates the prompt page that will be shown after the user was successfully registered.
	 *
	 * @return Prompt page
	 */
	private MessagePage createPromptPage() {
		// Shown only after a successful registration; its OK action calls activateResponse(), as
		// cancel does.
		MessagePage _promptPage = new MessagePage();
		_promptPage.setPageTitle(new StringResourceModel("sentUserPageTitle", this, new Model<>(this)));
		_promptPage.setMessageTitle(new StringResourceModel("sentUserTitle", this, new Model<>(this)));
		_promptPage.setMessage(new StringResourceModel("sentUserMessage", this, new Model<>(this)));
		_promptPage.addAction(
				new ActionLink(getNavigationConfig().getLabelOk(), getNavigationConfig().getAccessKeyOk()) {
					private static final long	serialVersionUID	= 1L;

					@SuppressWarnings("synthetic-access")
					@Override
					public void onClick() {
						activateResponse();
					}
				});
		return _promptPage;
	}

	/**
	 * Creates the registration request data.
	 *
	 * @return Registration request
	 */
	private UserRegistrationRequest createRequestData() {
		UserRegistrationRequest _request = new UserRegistrationRequest();
		_request.setApplicationTitle(getApplicationTitle());
		// A callback instead of a fixed URL, so the login link for a given user id is built by
		// AbstractLoginPage when the request asks for it.
		_request.setLoginUrlCreator(new ILoginUrlCreator() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public String createLoginUrl(String userId) {
				return AbstractLoginPage.getLoginUrl(userId);
			}
		});
		_request.setUserLocale(getLocale());
		// Values are read from the model at submit time, after Wicket has validated the input and
		// pushed it into the model.
		_request.setUserGivenName(getModelObject().getGivenName());
		_request.setUserId(getModelObject().getUserId());
		_request.setUserSurname(getModelObject().getSurname());
		_request.setUserMailAddress(getModelObject().getMailAddress());
		_request.setUserPassword(getModelObject().getPassword());
		return _request;
	}

	/**
	 * Gets the user supplied mail address for the registration.
	 *
	 * @return User mail address
	 */
	@SuppressWarnings("synthetic-access")
	public String getMailAddress() {
		return getModelObject().getMailAddress();
	}

	/**
	 * Gets the user id of the registration.
	 *
	 * @return User id
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public String getUserId() {
		return getModelObject().getUserId();
	}

	/**
	 * Gets the full name of the user.
	 *
	 * @return full name
	 */
	@SuppressWarnings("synthetic-access")
	public String getUserName() {
		// String.valueOf and append print a null part as "null"; given name "Ada" and surname
		// "Lovelace" give "Ada Lovelace".
		return new StringBuilder(String.valueOf(getModelObject().getGivenName())).append(" ")
				.append(getModelObject().getSurname()).toString();
	}

	/**
	 * Sets the user id.
	 *
	 * @param userId User id
	 */
	@SuppressWarnings("synthetic-access")
	private void setUserId(String userId) {
		getModelObject().setUserId(userId);
	}

	/**
	 * Gets the data model of this dialog
	 *
	 * @return Data model
	 */
	public IRegisterUser getModelObject() {
		return (IRegisterUser) getDefaultModelObject();
	}

	/**
	 * Initializes the page.
	 *
	 * @return Current registration page
	 */
	@SuppressWarnings("unchecked")
	private RegisterUserPage init() {
		// Unless self-registration is enabled or the current user is an admin, the request is
		// restarted on the home page and this dialog is not rendered.
		if (!getNavigationConfig().isAllowSelfRegistration() && !getUser().isAdmin()) {
			throw new RestartResponseException(DatenlaborApplication.get().getHomePage());
		}
		// The session is the resource model, so title texts can refer to session properties.
		setPageTitle(
				new StringResourceModel(
						"registerUserPageTitle",
						this,
						new Model<>(DatenlaborSession.get())));
		setDialogTitle(
				new StringResourceModel(
						"registerUserTitle",
						this,
						new Model<>(DatenlaborSession.get())));
		return this;
	}

	/**
	 * Registration does not require an authenticated user.
	 *
	 * @return <code>false</code>
	 */
	@Override
	public boolean isEnforceAuthentication() {
		return false;
	}

	/**
	 * Registers the user when the form is submitted.
	 *
	 * @see dlab.web.selfservice.SelfServicePage#onSubmit()
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onSubmit() {
		// Built before the try so every catch block can read its user id.
		UserRegistrationRequest _request = createRequestData();
		try {
			getUserRegistrationService().registerUser(_request);
			// Copies the request's user id back into the model, so getUserId(), reachable from
			// resource texts through Model(this), matches the request after the service call.
			setUserId(_request.getUserId());
			setResponsePage(createPromptPage());
		} catch (DuplicateUserIdException e) {
			setUserId(_request.getUserId());
			// Only this error is attached to the user id field; the others are page-level messages
			// shown in the same feedback panel.
			userId.error(new StringResourceModel("userRegIdNotUnique", this, new Model<>(this)).getString());
		} catch (NoUserRegisteredException e) {
			setUserId(_request.getUserId());
			error(new StringResourceModel("userRegNoRegistration", this, new Model<>(this)).getString());
		} catch (NoPasswordSetException e) {
			setUserId(_request.getUserId());
			error(new StringResourceModel("userRegNoPasswordSet", this, new Model<>(this)).getString());
		} catch (NoRegistrationSentException e) {
			setUserId(_request.getUserId());
			error(new StringResourceModel("userNoRegistrationSent", this, new Model<>(this)).getString());
		} catch (IllegalArgumentException e) {
			setUserId(_request.getUserId());
			error(new StringResourceModel("userRegInvalidRequest", this, new Model<>(this)).getString());
		}
	}
}
