package dlab.api.memyak.kanban;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * This interface defines access methods for data that is generated for a cumulative flow per time interval.
 */

public interface ICumulativeFlowIntervalData extends Serializable
{
	/**
	 * Clears the underlying data objects.
	 */
	
	public void clear();
	
	/**
	 * Gets the current backlog entry count. A backlog entry is a kanban item that is located at the backlog stage.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getBacklogEntryCount();
	
	/**
	 * Gets the current backlog point count. This adds up the point values of all backlog entries.
	 *
	 * @return The sum of backlog points related to this estimation interval.
	 */
	
	public float getBacklogPointCount();
	
	/**
	 * Gets a <code>Calendar</code> instance from a cumulative flow data key.
	 *
	 * @param key The key.
	 * @return A <code>Calendar</code> object.
	 */
	
	public Calendar getCalendarFromKey(String key);
	
	/**
	 * Gets a list of all date calendars that are related to the aggregation data of this interval object.
	 *
	 * @return The list of calendars.
	 */
	
	public List<Calendar> getDateList();
	
	/**
	 * Gets the current delivered entry count. A delivered entry is a kanban item that is located at the final delivery stage.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getDeliveredEntryCount();
	
	/**
	 * Gets the current delivered point count. This adds up the point values of all delivered entries.
	 *
	 * @return The sum of delivered points related to this estimation interval.
	 */
	
	public float getDeliveredPointCount();
	
	/**
	 * Gets the end date of the interval.
	 *
	 * @return A <code>Calendar</code> object.
	 */
	
	public Calendar getIntervalEndDate();
	
	/**
	 * Gets the current base map object that contains the measurement data per calendar instance.
	 * 
	 * @return A <code>Map</code> object.
	 */
	
	public Map<String, ICumulativeFlowMeasurements> getIntervalMeasurements();
	
	/**
	 * Gets the start date of the interval.
	 *
	 * @return A <code>Calendar</code> object.
	 */
	
	public Calendar getIntervalStartDate();
	
	/**
	 * Gets a key from a cumulative flow data calendar.
	 *
	 * @param calendar The calendar object.
	 * @return A <code>String</code> object. 
	 */
	
	public String getKeyFromCalendar(Calendar calendar);
	
	/**
	 * Gets a list of all measurement objects that are related to various calendar dates.
	 *
	 * @return The list of measurement objects.
	 */
	
	public List<ICumulativeFlowMeasurements> getMeasurementList();

	/**
	 * Gets the measurements object that is related to an estimation interval siuated at a specific calendar point.
	 * 
	 * @param calendar The requested calendar instance.
	 * @return The requested measurement object.
	 */
	
	public ICumulativeFlowMeasurements getMeasurements(Calendar calendar);
	
	/**
	 * Gets the current new entry count. A new entry is a kanban item that was already created but not yet entered into the backlog state.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getNewEntryCount();

	/**
	 * Gets the current new point count. This adds up the point values of all new entries.
	 *
	 * @return The sum of new points related to this estimation interval.
	 */
	
	public float getNewPointCount();

	/**
	 * Gets the current work in progress (WIP) entry count. A work in progress entry is a kanban item that is located at
	 * an "in progress" state of development.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getWorkInProgressEntryCount();

	/**
	 * Gets the current work in progress (WIP) point count. This adds up the point values of all entries in the
	 * development phase.
	 *
	 * @return The sum of WIP points related to this estimation interval.
	 */
	
	public float getWorkInProgressPointCount();

	/**
	 * Checks if this interval data object holds data.
	 *
	 * @return If this object holds data this returns true.
	 */
	
	public boolean hasPoints();
}
