/*
 * Extends a user with the time of its last update, held as a Calendar.
 */
package dlab.api.online.awareness;

import dlab.api.user.IUser;

import java.util.Calendar;

public interface IOnlineUser extends IUser {

	public void setUpdateTime(Calendar calendar);

	public Calendar getUpdateTime();

}
