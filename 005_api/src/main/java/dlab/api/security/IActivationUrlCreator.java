/*
 * Builds an activation URL from a password reservation id.
 */
package dlab.api.security;

import java.io.Serializable;

public interface IActivationUrlCreator extends Serializable {

	public String createActivationUrl(String passwordReservationId);

}
