/*
 * Serializable bean that carries the two login fields through get and set accessors, without
 * checking either value.
 */
package dlab.web.login;

import java.io.Serializable;

/**
 * User name and password entered on the login page.
 */
public class UserCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	private String password;

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
