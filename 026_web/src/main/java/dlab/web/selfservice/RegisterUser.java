/*
 * Holds the data of one registering user as six string properties, each with a getter and a setter
 * as required by IRegisterUser; every field starts as null.
 */
package dlab.web.selfservice;

public class RegisterUser implements IRegisterUser {
	
	/**
	 * Version stamp for serialization, needed because IRegisterUser extends Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String givenName;
	private String mailAddress;
	private String password;
	/**
	 * The password and its repetition are stored separately and unchecked, so any comparison
	 * between them happens in the caller.
	 */
	private String passwordRepeat;
	private String surname;
	private String userId;

	
	public String getGivenName() {
		return givenName;
	}

	
	public String getMailAddress() {
		return mailAddress;
	}

	
	public String getPassword() {
		return password;
	}

	
	public String getPasswordRepeat() {
		return passwordRepeat;
	}

	
	public String getSurname() {
		return surname;
	}

	
	public String getUserId() {
		return userId;
	}

	
	public void setGivenName(String givenName) {
		this.givenName	= givenName;
	}

	
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	
	public void setPassword(String password) {
		this.password = password;
	}

	
	public void setPasswordRepeat(String passwordRepeat) {
		this.passwordRepeat	= passwordRepeat;
	}


	public void setSurname(String surname) {
		this.surname = surname;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}
}
