/*
 * Provides a self-service dialog that asks for a mail address and requests a password reset for
 * it. The panel keeps the address in its own ValueMap rather than a page model; on submit the page
 * reads it back through getDialogContent(), builds a PasswordResetRequest carrying login and
 * activation URL callbacks, and passes it to the password service. Success switches to a message
 * page whose OK action calls activateResponse(), while each caught failure adds a localized error
 * to the feedback and leaves the dialog shown.
 */
package dlab.web.selfservice;

import dlab.api.exceptions.directory.DuplicateMailAddressException;
import dlab.api.exceptions.directory.NoUserFoundException;
import dlab.api.exceptions.security.NoPasswordSentException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.security.IActivationUrlCreator;
import dlab.api.security.ILoginUrlCreator;
import dlab.api.security.IPasswordResetRequest;
import dlab.api.web.page.IgnoreAuthentication;
import dlab.security.PasswordResetRequest;
import dlab.web.actions.ActionLink;
import dlab.web.actions.StatelessActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.login.AbstractLoginPage;
import dlab.web.message.MessagePage;
import dlab.web.nameandaddress.SupportNameAndAddressPanel;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.value.ValueMap;
import org.apache.wicket.validation.validator.EmailAddressValidator;

/**
 * Resets a user password
 */
@IgnoreAuthentication
public class ResetPasswordPage extends SelfServicePage {
	/**
	 * The panel has no model of its own; its single input field is bound through a PropertyModel
	 * into the properties map.
	 */
	private class ResetPasswordPanel extends Panel {
		private static final long	serialVersionUID	= 1L;

		/**
		 * Holds the input under the key mailAddress; it is set before init() runs because field
		 * initializers execute right after super(id).
		 */
		private ValueMap			properties			= new ValueMap();
		private ActionPanel			actionPanel;

		/**
		 * Creates panel.
		 *
		 * @param id Dialog content id.
		 */
		public ResetPasswordPanel(String id) {
			super(id);
			init();
		}

		/**
		 * Gets the mail address.
		 *
		 * @return mail address.
		 */
		public String getMailAddress() {
			return properties.getString("mailAddress");
		}

		/**
		 * Initializes this panel.
		 *
		 * @return current panel (allows call chaining).
		 */
		@SuppressWarnings("synthetic-access")
		public ResetPasswordPanel init() {
			// Only one required field, so the page's required-fields explanation is hidden; this
			// works because the base page creates that label before asking for the dialog content.
			setRequiredExplanationVisible(false);
			MultiLineLabel _message =
					new MultiLineLabel(
							"message",
							new StringResourceModel("requestPasswordMessage", this, new Model<>(this)));
			add(_message);
			// Escaping is off, so markup in the resource text is rendered as is.
			_message.setEscapeModelStrings(false);

			TextField<String> _email =
					new TextField<>("mailAddress", new PropertyModel<String>(properties, "mailAddress"), String.class);
			SmartLabel _emailLabel =
					new SmartLabel(
							"mailAddressLabel",
							new StringResourceModel("mailAddressLabel", this, null),
							_email);
			// The label hides its access-key hint, though the field still receives the top access
			// key below.
			_emailLabel.setAccessKeyVisible(false);
			add(_emailLabel);
			add(_email);
			_email.setRequired(true);
			_email.add(new AccessKey(getNavigationConfig().getAccessKeyTop()));
			_email.add(new Focus());
			_email.add(EmailAddressValidator.getInstance());
			// The action panel is kept in a field and filled with the submit and cancel links that
			// follow.
			add(actionPanel = new ActionPanel("actions"));
			SubmitActionLink _submit =
					new SubmitActionLink(
							new StringResourceModel("requestPasswordSubmit", this, null),
							getNavigationConfig().getAccessKeySubmit()) {
						private static final long	serialVersionUID	= -1792691881885054435L;

						@Override
						public void onSubmit() {
							// the submission is handled by the page's onSubmit()
						}
					};
			// Pressing Enter in the mail field submits through this link.
			_submit.setOnEnterSubmit(true);
			actionPanel.add(_submit);

			StatelessActionLink _cancel =
					new StatelessActionLink(
							new StringResourceModel(
									"requestPasswordCancel",
									this,
									null),
							getNavigationConfig().getAccessKeyCancel()) {
						private static final long	serialVersionUID	= 1L;

						@SuppressWarnings("synthetic-access")
						@Override
						public void onClick() {
							// Cancel calls activateResponse() without submitting, so the required
							// mail address is not validated.
							activateResponse();
						}
					};
			actionPanel.add(_cancel);

			add(new SupportNameAndAddressPanel("supportInfo", false));

			return this;
		}
	}

	private static final long	serialVersionUID	= 1L;

	/**
	 * Creates page
	 */
	public ResetPasswordPage() {
		// The implicit base constructor has already built form and panel; init() only sets the
		// titles.
		init();
	}

	/**
	 * @see dlab.web.selfservice.SelfServicePage#createDialogContent(java.lang.String)
	 */
	@Override
	protected Panel createDialogContent(String id) {
		return new ResetPasswordPanel(id);
	}

	/**
	 * Creates the prompting page after a successful reset was requested.
	 *
	 * @return Prompt page.
	 */
	private MessagePage createPromptPage() {
		MessagePage _promptPage = new MessagePage();
		_promptPage.setPageTitle(new StringResourceModel("sentPasswordPageTitle", this, new Model<>(this)));
		_promptPage.setMessageTitle(new StringResourceModel("sentPasswordTitle", this, new Model<>(this)));
		_promptPage.setMessage(new StringResourceModel("sentPasswordMessage", this, new Model<>(this)));
		_promptPage.addAction(new ActionLink(
				getNavigationConfig().getLabelOk(),
				getNavigationConfig().getAccessKeyOk()) {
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
	 * Creates the password reset request.
	 *
	 * @return Password reset request.
	 */
	@SuppressWarnings("synthetic-access")
	private IPasswordResetRequest createRequestData() {
		// Built fresh on each submit from the current locale, mail address and navigation
		// settings.
		PasswordResetRequest _request = new PasswordResetRequest();
		_request.setApplicationTitle(getApplicationTitle());
		_request.setLoginUrlCreator(new ILoginUrlCreator() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public String createLoginUrl(String userId) {
				return AbstractLoginPage.getLoginUrl(userId);
			}
		});
		// The activation callback is always attached; whether a password is reserved for
		// activation is decided by the flag set below.
		_request.setActivationUrlCreator(new IActivationUrlCreator() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public String createActivationUrl(String reservationId) {
				return AbstractActivationPage.getActivationUrl(reservationId);
			}
		});
		_request.setUserLocale(getLocale());
		_request.setUserMailAddress(getMailAddress());
		// True exactly when the navigation config names a password activation page.
		_request.setReservePasswordForActivation(
				getNavigationConfig().getPasswordActivationPage() != null);
		return _request;
	}

	/**
	 * Gets the mail address that was supplied by the user.
	 *
	 * @return Mail address.
	 */
	@SuppressWarnings("synthetic-access")
	public String getMailAddress() {
		// The cast holds because createDialogContent returns a ResetPasswordPanel; the value is
		// read after Wicket has copied the validated input into the panel's map.
		return ((ResetPasswordPanel) getDialogContent()).getMailAddress();
	}

	/**
	 * Initializes this page.
	 *
	 * @return Current page
	 */
	@SuppressWarnings("unchecked")
	private ResetPasswordPage init() {
		// The session is the resource model, so title texts can refer to session properties.
		setPageTitle(
				new StringResourceModel(
						"requestPasswordPageTitle",
						this,
						new Model<>(DatenlaborSession.get())));
		setDialogTitle(
				new StringResourceModel(
						"requestPasswordTitle",
						this,
						new Model<>(DatenlaborSession.get())));
		return this;
	}

	/**
	 * Resetting a password does not require an authenticated user.
	 *
	 * @return <code>false</code>
	 */
	@Override
	public boolean isEnforceAuthentication() {
		return false;
	}

	/**
	 * Resets user password and sends mail.
	 *
	 * @see dlab.web.selfservice.SelfServicePage#onSubmit()
	 */
	@Override
	public void onSubmit() {
		try {
			// The prompt page replaces this one only when resetPassword returns without an
			// exception.
			getPasswordService().resetPassword(createRequestData());
			setResponsePage(createPromptPage());
		} catch (NoUserFoundException e) {
			// Each error text uses the page as resource model, so messages can refer to page
			// properties such as the mail address.
			error(new StringResourceModel(
					"requestPasswordNoEntryFound",
					this,
					new Model<>(getPage())).getString());
		} catch (DuplicateMailAddressException e) {
			error(new StringResourceModel(
					"duplicateMailAddressException",
					this,
					new Model<>(getPage())).getString());
		} catch (NoPasswordSetException e) {
			error(new StringResourceModel(
					"requestPasswordNoPasswordSet",
					this,
					new Model<>(getPage())).getString());
		} catch (NoPasswordSentException e) {
			error(new StringResourceModel(
					"requestPasswordNoPasswordSent",
					this,
					new Model<>(getPage())).getString());
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the service is shown as an invalid-request message
			// instead of escaping onSubmit.
			error(new StringResourceModel(
					"requestPasswordInvalidRequest",
					this,
					new Model<>(getPage())).getString());
		}
	}
}
