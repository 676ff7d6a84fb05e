package dlab.api.content.ocm;

import java.io.Serializable;
import java.util.Calendar;

public interface ICalendarContent extends Serializable
{

	/**
	 * Takes a Boolean when set but reads as boolean.
	 */
	public boolean isCalendarEnabled();

	public void setCalendarEnabled(Boolean calendarEnabled);

	/**
	 * Gets whether the current item shall be treated as an anniversary.
	 * 
	 * @return Whether the item shall be treated as an anniversary.
	 */
	public boolean isAnniversary();

	/**
	 * Gets the start of this calendar component.
	 * 
	 * @return
	 */
	public Calendar getDateTimeStart();

	/**
	 * Gets the (inclusive) end of this calendar component.
	 * 
	 * @return
	 */
	public Calendar getDateTimeEnd();

}
