package dlab.content.service;

import dlab.api.security.IPasswordReservation;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

/**
 * A value holder for reserved passwords.
 * 
 */
public class PasswordReservation implements IPasswordReservation
{

	/** Serialization constant. */
	private static final long serialVersionUID = 1L;

	/** The mail address. */
	private String mailAddress;

	/** The password. */
	private String password;

	/** The reservation id. */
	private String reservationId;

	/* (non-Javadoc)
	 * @see dlab.api.security.IPasswordReservation#getMailAddress()
	 */
	@Override
	public String getMailAddress()
	{
		return mailAddress;
	}

	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Gets the reservation id.
	 * 
	 * @return the reservation id
	 */
	public String getReservationId()
	{
		return reservationId;
	}

	/**
	 * Sets the mail address.
	 * 
	 * @param pMailAddress
	 *            the mail address
	 */
	public void setMailAddress(String pMailAddress)
	{
		mailAddress = pMailAddress;
	}

	/**
	 * Sets the password.
	 * 
	 * @param pPassword
	 *            the password
	 */
	public void setPassword(String pPassword)
	{
		password = pPassword;
	}

	/**
	 * Sets the reservation id.
	 * 
	 * @param pReservationId
	 *            the reservation id
	 */
	public void setReservationId(String pReservationId)
	{
		reservationId = pReservationId;
	}

	/**
	 * To string, with the password masked.
	 * 
	 * @return the string
	 */
	@Override
	public String toString()
	{
		TextMessageMap _log = new TextMessageMap();

		_log.add("mailAddress", mailAddress);
		_log.add("reservationId", reservationId);
		// The password goes through TextMessage.password, so toString does not print it as plain
		// text; mailAddress and reservationId appear as given.
		_log.add("password", TextMessage.password(password));

		return _log.toString();
	}

}
