package dlab.api.user;

import java.io.Serializable;
import java.security.Principal;

/**
 * D-Lab specific user information. This interface extends the <code>java.security.Principal</code> interface and
 * requires the <code>java.io.Serializable</code> interface.
 */
public interface IUser extends Principal, Serializable
{
	/**
	 * Declared again so implementations define equality and hashing together; both must agree.
	 */
	boolean equals(Object obj);

	String getUserId();

	String getUserName();

	int hashCode();

	void setUserId(String userId);

	void setUserName(String userName);
}
