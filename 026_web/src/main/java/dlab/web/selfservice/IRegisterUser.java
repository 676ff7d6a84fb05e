package dlab.web.selfservice;

import java.io.Serializable;

/**
 * Properties of a user that wants to register.
 */
public interface IRegisterUser extends Serializable {

	/**
	 * Gets the given name of the user
	 * @return The given name of this user
	 */
	public String getGivenName();
	
	
	/**
	 * Gets the mail address of the user
	 * @return The mail address of the user
	 */
	public String getMailAddress();
	
	
	/**
	 * Gets the password
	 * @return The password
	 */
	public String getPassword();
	
	
	/**
	 * Gets the repeated password to check whether the user
	 * enters the intended password.
	 * @return The repeated password
	 */
	public String getPasswordRepeat();
	
	
	/**
	 * Gets the surname of the user
	 * @return The surname of this user
	 */
	public String getSurname();


	/**
	 * Gets the id of the user
	 * @return The id of the user
	 */
	public String getUserId();

	
	/**
	 * Sets the given name
	 * @param givenName The given name to be set
	 */
	public void setGivenName(String givenName);
	
	
	/**
	 * Sets the mail address of the user
	 * @param mailAddress The mail address to be set
	 */
	public void setMailAddress(String mailAddress);
	
	
	/**
	 * Sets the password
	 * @param password The password to be set
	 */
	public void setPassword(String password);
	
	
	/**
	 * Sets the repeated password
	 * @param passwordRepeat The password to be set
	 */
	public void setPasswordRepeat(String passwordRepeat);
	
	
	/**
	 * Sets the surname of the user
	 * @param surname The surname to be set
	 */
	public void setSurname(String surname);

	
	/**
	 * Sets the user id
	 * @param userId The user id to be set
	 */
	public void setUserId(String userId);
}
