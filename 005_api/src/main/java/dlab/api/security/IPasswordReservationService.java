/*
 * Reserves a password for a user and returns a reservation id; fetching the reservation by that id
 * also removes it.
 */
package dlab.api.security;

import java.io.Serializable;

public interface IPasswordReservationService extends Serializable {

	public static final String ADMIN_RESERVATION_STORAGE = "AdministrativeReservations";

	public IPasswordReservation getAndRemoveReservation(String reservationId);

	public String reservePassword(String userId, String generatedPassword);

}
