/*
 * Holds a password set aside under a reservation id, together with a mail address; all three are
 * settable strings.
 */
package dlab.api.security;

import java.io.Serializable;

public interface IPasswordReservation extends Serializable {

	public String getMailAddress();

	public String getPassword();

	public String getReservationId();

	public void setMailAddress(String mailAddress);

	public void setPassword(String password);

	public void setReservationId(String reservationId);

}
