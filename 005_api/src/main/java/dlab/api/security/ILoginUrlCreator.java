/*
 * Builds a login URL for the given user id.
 */
package dlab.api.security;

import java.io.Serializable;

public interface ILoginUrlCreator extends Serializable {

	public String createLoginUrl(String userId);

}
