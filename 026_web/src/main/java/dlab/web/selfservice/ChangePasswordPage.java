package dlab.web.selfservice;

import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.security.PasswordChangeRequest;
import dlab.util.text.StringUtils;
import dlab.web.actions.StatelessActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.content.ContentLocator;
import dlab.web.label.SmartLabel;
import dlab.web.message.MessagePage;
import dlab.web.nameandaddress.SupportNameAndAddressPanel;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.validation.EqualPasswordInputValidator;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.value.ValueMap;

/**
 * Page that allows the user to change the current password.
 * <p>
 * If no user is given by page parameters, the logged in user is used as
 * user id.</p>
 * <p>
 * You can change the password of your own or other user
 * as well by providing URL with the
 * following page parameters:</p>
 * <ul>
 * <li><code>userDisplayName</code> Name of the user whose password is to be changed</li>
 * <li><code>userId</code> ID of the user whose password is to be changed</li>
 * </ul> 
 */
public class ChangePasswordPage extends SelfServicePage {
	
	private static final long serialVersionUID = 1L;


	/**
	 * Inner panel hosting the change password user interface.
	 * @see ChangePasswordPage#createDialogContent(String)
	 */
	private class ChangePasswordPanel extends Panel {

		private static final long serialVersionUID = 1L;

		
		/** Model being used to keep new password*/
		private ValueMap properties		= new ValueMap();
		
		/**
		 * Constructor
		 * @param id The markupId for the panel
		 */
		public ChangePasswordPanel(String id) {
			super(id);
			init();
		}
		

		/**
		 * Gets the explanation of the password policy
		 * @return The explanation of the password policy
		 */
		public String getExplanation() {
			// No password service means there is no policy to explain, so the explanation is
			// empty.
			if (getPasswordService() != null) {
				return getPasswordService().getValidationExplanation(getLocale());
			} else return "";
		}
		
		
		/**
		 * Gets the password that is entered by user
		 * @return The current password (1st value)
		 */
		public String getPassword() {
			return properties.getString("password");
		}
		

		/**
		 * Gets the support contact to be displayed
		 * in password change prompt.
		 * @return The support contact to be displayed in change password prompt
		 */
		public String getSupportContact() {
			return DatenlaborApplication.get().getSupportContact().getNameAddressMediaString(
					DatenlaborSession.get().getLocale());
		}
		

		/**
		 * Gets the name of the user whose password shall be changed
		 * @return The name of the user whose password shall be changed
		 */
		public String getUserDisplayName() {
			return ChangePasswordPage.this.getUserDisplayName();
		}
		
		
		/**
		 * Initializes this panel
		 * @return itself
		 */
		private ChangePasswordPanel init() {
			setRequiredExplanationVisible(false);

			IModel<String> model = null;
			
			if (getPasswordService() != null) {
			   // The panel is the model object, so the resource text can substitute its getters,
			   // such as the explanation, user display name and support contact.
			   model = new StringResourceModel("passwordExplanation", this, new Model(this));
			} else {
				// Without a password service, the general message is shown instead, built from the
				// session.
				model = new StringResourceModel("changePasswordMessage", this,
				         new Model(DatenlaborSession.get()));
			}
			
			MultiLineLabel message = new MultiLineLabel("message", model);
            // Escaping is off, so markup in the resource text and in substituted values is
            // rendered as HTML.
            message.setEscapeModelStrings(false);
			add(message);
			
			// The value is stored in the ValueMap under the key "password", which getPassword()
			// reads back.
			PasswordTextField password = new PasswordTextField("password", new PropertyModel(properties, "password"));
			SmartLabel passwordLabel = new SmartLabel("passwordLabel",
					new StringResourceModel("passwordLabel", this, null), password);
			add(passwordLabel);
			passwordLabel.setAccessKeyVisible(false);
			password.add(new AccessKey(getNavigationConfig().getAccessKeyTop()));
			
			
			password.add(new Focus());
			// The policy check runs only on the first field; the repeat field is only compared
			// with it.
			password.add(new PasswordValidator());
			// Required, so an empty entry is rejected here even though PasswordValidator lets
			// empty values pass.
			password.setRequired(true);
			password.setType(String.class);
			// The entered value is kept after a failed submit, so both fields keep their input for
			// the equality check.
			password.setResetPassword(false);
			add(password);

			PasswordTextField passwordRepeat = new PasswordTextField("passwordRepeat", new PropertyModel(
					properties, "passwordRepeat"));
			add(new SmartLabel("passwordRepeatLabel",
					new StringResourceModel("passwordRepeatLabel", this, null), passwordRepeat));
			passwordRepeat.setType(String.class);
			passwordRepeat.setResetPassword(false);
			add(passwordRepeat);

			// ensure that the two provided passwords are equal
			getForm().add(new EqualPasswordInputValidator(password, passwordRepeat));
			
			ActionPanel actions	= new ActionPanel("actionList");
			add(actions);
			
			SubmitActionLink submit = new SubmitActionLink(
					new StringResourceModel("changePasswordSubmit", this, null),
					getNavigationConfig().getAccessKeySubmit()) {
				
				private static final long serialVersionUID = 1L;

				// The change itself runs in ChangePasswordPage.onSubmit; this link only triggers
				// the form submit.
				@Override
				public void onSubmit() {
					// just to ensure the form ist submitted
				}
			};
			
			submit.setOnEnterSubmit(true);
			
			actions.add(submit);
			
			// Cancel is a plain link, not a submit, so the form validators do not stop the user
			// from leaving.
			StatelessActionLink cancel = new StatelessActionLink(
					new StringResourceModel("changePasswordCancel", this, null),
					getNavigationConfig().getAccessKeyCancel()){

						private static final long serialVersionUID = 1L;

						@Override
						public void onClick() {
							// return to the response page of this page
							activateResponse();
						}
			};
			
			actions.add(cancel);

			add(new SupportNameAndAddressPanel("supportInfo", false));

			return this;
		}
	}

	
	/** Ueser ID whose password shall be changed*/
	private String userId;
	
	/** Name of the user whose password shall be changed */
	private String userDisplayName;
	
	
	public ChangePasswordPage() {
		init();
	}
	

	/**
	 * The response page is where both cancel and the OK button on the success prompt return
	 * through activateResponse().
	 */
	public ChangePasswordPage(Page responsePage) {
		super(responsePage);
		init();
	}

	
	public ChangePasswordPage(PageParameters parameters) {
		super(parameters);
		init();
	}

	
	@Override
	protected Panel createDialogContent(String id) {
		return new ChangePasswordPanel(id);
	}

	
	/**
	 * Create prompt page to inform the user that the password has been changed successfully.
	 * @return A new prompt page to inform the user the password has been changed successfully
	 */
	private MessagePage createPromptPage() {
		// The prompt's resource strings use this page as their model, so they can show the target
		// user's display name.
		MessagePage promptPage = new MessagePage();
		promptPage.setPageTitle(
				new StringResourceModel("changedPasswordPageTitle", this, new Model(this)));
		promptPage.setMessageTitle(
				new StringResourceModel("changedPasswordTitle", this, new Model(this)));
		promptPage.setMessage(
				new StringResourceModel("changedPasswordMessage", this, new Model(this)));
		promptPage.addAction(new StatelessActionLink(getNavigationConfig().getLabelOk(),
				getNavigationConfig().getAccessKeyOk()) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// simply reget the page associated to the action, i.e.
				// the page that has been set as response page for this page
				activateResponse();
			}
		});
		return promptPage;
	}
	
	
	/**
	 * Creates data of the password change request
	 * @return data of the password change request
	 */
	private PasswordChangeRequest createRequestData() {
		PasswordChangeRequest request = new PasswordChangeRequest();
		// The cast relies on createDialogContent always returning a ChangePasswordPanel.
		request.setPassword(((ChangePasswordPanel) getDialogContent()).getPassword());
		// This is the target user from the page parameters, which may differ from the logged-in
		// user.
		request.setUserId(getUserId());
		return request;
	}


	/**
	 * Initialize the page as follows:
	 * <ul>
	 * <li>set page title</li>
	 * <li>set dialog title</li>
	 * <li>determine the user whose password shall be changed</li>
	 * </ul>
	 * @return itself
	 */
	private ChangePasswordPage init() {
		setPageTitle(new StringResourceModel("changePasswordPageTitle", this,
				new Model(DatenlaborSession.get())));
		setDialogTitle(new StringResourceModel("changePasswordTitle", this,
						new Model(DatenlaborSession.get())));
		ContentLocator locator = new ContentLocator(getPageParameters());
		userId	= locator.get("userId").toString();
		userDisplayName = locator.get("userDisplayName").toString();

		// fallback to logged in user if no additional parameters provided
		// in this case this page can be used to change the user's own
		// password only
		if (StringUtils.isEmpty(userId)) {
			// Both the ID and the name are taken from the logged-in user, so a display name passed
			// without a user ID is discarded.
			userId	= super.getUserId();
			userDisplayName = super.getUserDisplayName();
		}
		
		// A missing name falls back to the ID, e.g. userId "u17" with no display name is shown as
		// "u17".
		if (StringUtils.isEmpty(userDisplayName)) {
			userDisplayName	= userId;
		}

		return this;
	}


	@Override
	public boolean isEnforceAuthentication() {
		// the user must be logged in to change a password
		return true;
	}


	/**
	 * Overridden so the inherited code and the panel show the target user, not the session user.
	 */
	@Override
	public String getUserDisplayName() {
		return userDisplayName;
	}
	
	
	@Override
	public String getUserId() {
		return userId;
	}


	@Override
	public void onSubmit() {
		try {
			// the logged in user is passed along with the request
			getPasswordService().changePassword(createRequestData(), getUser());
			MessagePage prompt = createPromptPage();
			// The prompt is only reached on success; on error the form stays visible with the
			// message.
			setResponsePage(prompt);
		} catch (NoPasswordSetException e) {
			error(new StringResourceModel("changePasswordNoPasswordSet", this, new Model(getPage())).getString());
		} catch (Throwable t) {
			// Every other failure, including runtime errors, gets one generic message and is not
			// logged.
			error(new StringResourceModel("changePasswordInvalidRequest", this, new Model(getPage())).getString());
		}
	}
}
