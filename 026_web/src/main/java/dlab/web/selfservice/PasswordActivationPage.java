package dlab.web.selfservice;

import dlab.api.exceptions.directory.DuplicateMailAddressException;
import dlab.api.exceptions.security.NoPasswordSetException;
import dlab.api.security.IPasswordChangeRequest;
import dlab.api.security.IPasswordReservation;
import dlab.api.security.IPasswordReservationService;
import dlab.api.user.IPerson;
import dlab.security.PasswordChangeRequest;
import dlab.util.text.TextMessage;
import dlab.web.actions.BookmarkableActionLink;
import dlab.web.actions.StatelessActionLink;
import dlab.web.message.MessagePage;

import java.util.Collection;

import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.StringValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password activation page that allows users to active a password change request.
 * <p>
 * This page will receive a parameter 'reservation' that contains the ID of the reservation
 * (i.e. change request for a user's password). The {@link IPasswordService} allows searching
 * for reservations by id and will return the specific request if the reservation page parameter
 * is valid. This password change request contains the user id, then.</p>
 * <p>
 * Hereby the access to this page does not require authentication as it works like a plain link
 * so that the user does not have to log in to activate the password change request.</p>
 */
public class PasswordActivationPage extends AbstractActivationPage {
	
	private static final long serialVersionUID = 1L;
	
	
	/** Logging */
	private static final Logger logger	= LoggerFactory.getLogger(PasswordActivationPage.class);
	
	/** Reservation of the password change request */
	private IPasswordReservation reservation;
	

	/**
	 * Constructor
	 * @param parameters Page parameters 
	 */
	public PasswordActivationPage(PageParameters parameters) {
		super(parameters);
		
		setPageTitle(new StringResourceModel("passwordActivationPageTitle", this, null));
		setMessageTitle(new StringResourceModel("passwordActivationTitle", this, null));
		// With this page as the model the message can use getMailAddress(), which stays null until
		// the link is clicked.
		setMessage(new StringResourceModel("passwordActivationMessage", this, new Model(this)));
		
		addAction(new StatelessActionLink(
				new StringResourceModel("activationLinkLabel", this, new Model(this)),
				new StringResourceModel("activationLinkAccesskey", this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				try {
					// The success prompt is shown whenever changePassword() returns without
					// throwing.
					PasswordActivationPage.this.changePassword();
					setResponsePage(createPasswordChangedPrompt());
				} catch (DuplicateMailAddressException e) {
					// A mail address shared by several persons gets its own message instead of the
					// generic one.
					setResponsePage(createPasswordNotChangedPrompt(true));
				} catch (Throwable t) {
					// any other failure leads to the generic
					// "password not changed" prompt
					setResponsePage(createPasswordNotChangedPrompt(false));
				}
			}
		});
	}


	/**
	 * Changes the password that is associated to the reservation provided
	 * as page parameter. This page parameter itself does not contain the
	 * password but only the unique ID of the password reservation. The
	 * implementation of {@link IPasswordService} will retrieve the password
	 * from this reservation.
	 * Additionally, the user id of the user whose password shall be change
	 * is determined dynamically every time the password activation link is
	 * clicked.
	 * @throws IllegalArgumentException If the given password change data is invalid
	 * @throws NoPasswordSetException If there is no reservation for the given ID
	 * @throws DuplicateMailAddressException If the email address is not unique
	 */
	private void changePassword() throws IllegalArgumentException,
	NoPasswordSetException, DuplicateMailAddressException {
		// Without parameters, a reservation ID or a reservation service, the method returns
		// without changing anything.
		if (getPageParameters() != null) {
			StringValue reservationId = getPageParameters().get(RESERVATION_ID_PARAM);

			if ((reservationId != null) && (reservationId.toString() != null)) {
				IPasswordReservationService passwordReservationSercice = getPasswordService().getPasswordReservationService();
				if (passwordReservationSercice != null) {
					// retrieves and deletes the reservation
					// as the user has already confirmed
					// her/his password change request
					reservation = passwordReservationSercice.getAndRemoveReservation(reservationId.toString());

					// The reservation is removed before the change is attempted, so a reused link
					// ends up here. A change that failed afterward, e.g. because of a duplicate
					// mail address, ends up here as well.
					if (reservation == null) {
						throw new NoPasswordSetException();
					}

					IPasswordChangeRequest request = createRequestData(reservation);
					// Called without an acting user, because this page requires no login.
					getPasswordService().changePassword(request);
				}
			}
		}
	}
	
	
	/**
	 * Create prompt page to inform the user that the password has been changed successfully.
	 * @return A new prompt page to inform the user the password has been changed successfully
	 */
	private MessagePage createPasswordChangedPrompt() {
		MessagePage promptPage = new MessagePage();
		promptPage.setPageTitle(
				new StringResourceModel("passwordActivationPageTitle", this, new Model(this)));
		promptPage.setMessageTitle(
				new StringResourceModel("passwordChangedTitle", this, new Model(this)));
		promptPage.setMessage(
				new StringResourceModel("passwordChangedMessage", this, new Model(this)));
		// A login link is always offered, since the user now has a new password to log in with.
		promptPage.addAction(new BookmarkableActionLink(getNavigationConfig().getLoginPage(),
				null, getNavigationConfig().getLabelLogin(), getNavigationConfig().getAccessKeyLogin()));
		// provide link to home page in case access is not
		// enforced
		if (!getWebConfig().isEnforceAuthentication()) {
			promptPage.addAction(new BookmarkableActionLink(getNavigationConfig().getHomePage(), null,
					getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome()));
		}
		return promptPage;
	}
	
	
	/**
	 * Creates a prompt that indicates that the password could not be changed.
	 * @param mailNotUnique <code>true</code> only if the problem is due to a
	 * mail address that is not unique in the address book; <code>false</code> if
	 * the problem is due to another reason
	 * @return A prompt that indicates that the password could not be changed
	 */
	private MessagePage createPasswordNotChangedPrompt(boolean mailNotUnique) {
		MessagePage promptPage = new MessagePage();
		promptPage.setPageTitle(
				new StringResourceModel("passwordActivationPageTitle", this, new Model(this)));
		promptPage.setMessageTitle(
				new StringResourceModel("passwordNotChangedTitle", this, new Model(this)));
		if (mailNotUnique) {
			promptPage.setMessage(
					new StringResourceModel("mailNotUniqueMessage", this, new Model(this)));			
		} else {
			promptPage.setMessage(
					new StringResourceModel("passwordNotChangedMessage", this, new Model(this)));
		}
		// Support contact details are shown only on the failure prompt.
		promptPage.setSupportInfoVisible(true);
		promptPage.addAction(new BookmarkableActionLink(getNavigationConfig().getHomePage(), null,
				getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome()));
		return promptPage;
	}
	
	
	/**
	 * Creates the data of the password change request
	 * @param reservation the reservation that has to be changed.
	 * @return data of the password change request
	 * @throws DuplicateMailAddressException If there is more than one user
	 * associated to the reservation's email address
	 */
	private PasswordChangeRequest createRequestData(IPasswordReservation reservation)
	throws DuplicateMailAddressException {
		Collection<? extends IPerson> persons = null;
		if (reservation != null) {
			// The user is found at click time by the reservation's mail address, not from an ID
			// stored in the reservation.
			persons = getDirectoryService().searchPersonsByMail(reservation.getMailAddress());
		}
		// Exactly one match yields a request with the reserved password and that person's user ID.
		if ((persons != null) && (persons.size() == 1)) {
			IPerson p						= persons.iterator().next();
			PasswordChangeRequest request	= new PasswordChangeRequest();
			request.setPassword(reservation.getPassword());
			request.setUserId(p.getUserId());
			return request;
		} else if (persons.size() > 1) {
			// More than one match is logged with the mail address and reported as
			// DuplicateMailAddressException.
			logger.error(
					new StringBuilder("Person with ").append(TextMessage.message("mailAddress", reservation.getMailAddress())).
					append(" could not uniquely be identified in the directory.").toString());
			throw new DuplicateMailAddressException();
		} else {
			// No match yields null, which is passed on to the password service as the request.
			return null;
		}
	}


	/**
	 * Gets the mail address that is affected by the password change
	 * @return The mail address that is affected by the password change
	 */
	public String getMailAddress() {
		// Null until the activation link has been clicked, since the reservation is only set in
		// changePassword().
		return (reservation != null) ? reservation.getMailAddress() : null;
	}
}
