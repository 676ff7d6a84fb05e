package dlab.api.memyak.kanban;

import java.io.Serializable;
import java.util.Map;

/**
 * This interface defines access methods of measurement data that is used by a cumulative flow. The data is related to a
 * measurement interval, that is, usually a calendar day.
 */

public interface ICumulativeFlowMeasurements extends Serializable
{
	/**
	 * Adds an entry count related to a stage, e.g. a kanban column.
	 * 
	 * @param stage The label of the stage.
	 * @param count The entry count.
	 */
	
	public void addStageEntryCount(String stage, int count);

	/**
	 * Adds a point count related to a stage, e.g. a kanban column.
	 * 
	 * @param stage The label of the stage.
	 * @param points The point counter.
	 */
	
	public void addStagePointCount(String stage, float points);

	/**
	 * Gets the average cycle time per day.
	 *
	 * @return The cycle time measured in seconds.
	 */
	
	public long getAverageDayCycleTimeSeconds();
	
	/**
	 * Gets the average lead time per day.
	 *
	 * @return The lead time measured in seconds.
	 */
	
	public long getAverageDayLeadTimeSeconds();
	
	/**
	 * Gets the average cycle time in seconds calculated from the daily cycle time measures of all days from start to end of this interval.
	 *
	 * @return The average cycle time.
	 */
	
	public long getAverageIntervalCycleTimeSeconds();
	
	/**
	 * Gets the average lead time in seconds calculated from the daily lead time measures of all days from start to end of this interval.
	 *
	 * @return The average lead time.
	 */
	
	public long getAverageIntervalLeadTimeSeconds();
	
	/**
	 * Gets the current backlog entry count.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getBacklogEntryCount();
	
	/**
	 * Gets the current backlog point count.
	 *
	 * @return The sum of backlog points related to this estimation interval.
	 */
	
	public float getBacklogPointCount();
	
	/**
	 * Gets the current delivered entry count.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getDeliveredEntryCount();
	
	/**
	 * Gets the current delivered point count.
	 *
	 * @return The sum of delivered points related to this estimation interval.
	 */
	
	public float getDeliveredPointCount();
	
	/**
	 * Gets the current new entry count.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getNewEntryCount();
	
	/**
	 * Gets the current new point count.
	 *
	 * @return The sum of new points related to this estimation interval.
	 */

	public float getNewPointCount();
	
	/**
	 * Gets the current stage entry count map.
	 *
	 * @return A <code>Map</code> object.
	 */
	
	public Map<String, Integer> getStageEntryCount();
	
	/**
	 * Gets the current entry count for a specific stage.
	 *
	 * @param stage The label of the stage.
	 * @return The entry count.
	 */
	
	public int getStageEntryCount(String stage);

	/**
	 * Gets the current stage point count map.
	 *
	 * @return A <code>Map</code> object.
	 */
	
	public Map<String, Float> getStagePointCount();
	
	/**
	 * Gets the current point count for a specific stage.
	 *
	 * @param stage The label of the stage.
	 * @return The point count.
	 */
	
	public float getStagePointCount(String stage);
		
	/**
	 * Gets the current work in progress (WIP) entry count.
	 *
	 * @return The count related to this estimation interval.
	 */
	
	public int getWorkInProgressEntryCount();
	
	/**
	 * Gets the current work in progress (WIP) point count.
	 *
	 * @return The sum of WIP points related to this estimation interval.
	 */
	
	public float getWorkInProgressPointCount();

	/**
	 * Checks if any of the point values contained in this object is not zero.
	 *
	 * @return If this interval hast any non-zero point value this method returns true.
	 */

	public boolean hasPoints();

	/**
	 * Sets the average cycle time per day.
	 *
	 * @param seconds The cycle time measured in seconds.
	 */
	
	public void setAverageDayCycleTimeSeconds(long seconds);
	
	/**
	 * Sets the average lead time per day.
	 *
	 * @param seconds The lead time measured in seconds.
	 */
	
	public void setAverageDayLeadTimeSeconds(long seconds);
	
	/**
	 * Sets the average cycle time in seconds calculated from the daily cycle time measures of all days from start to end of this interval.
	 *
	 * @param seconds The average cycle time.
	 */
	
	public void setAverageIntervalCycleTimeSeconds(long seconds);
	
	/**
	 * Sets the average lead time in seconds calculated from the daily lead time measures of all days from start to end of this interval.
	 *
	 * @param seconds The average lead time.
	 */
	
	public void setAverageIntervalLeadTimeSeconds(long seconds);
	
	/**
	 * Sets the current backlog entry count. A backlog entry is a kanban item that is located at the backlog state.
	 *
	 * @param count The count related to this estimation interval.
	 */
	
	public void setBacklogEntryCount(int count);

	/**
	 * Sets the current backlog point count. This adds up the point values of all backlog entries.
	 *
	 * @param points The sum of backlog points related to this estimation interval.
	 */

	public void setBacklogPointCount(float points);

	/**
	 * Sets the current delivered entry count. A delivered entry is a kanban item that is located at the final delivery state.
	 *
	 * @param count The count related to this estimation interval.
	 */
	
	public void setDeliveredEntryCount(int count);

	/**
	 * Sets the current delivered point count. This adds up the point values of all delivered entries.
	 *
	 * @param points The sum of delivered points related to this estimation interval.
	 */

	public void setDeliveredPointCount(float points);
	
	/**
	 * Sets the current new entry count. A new entry is a kanban item that is located at the new state, that is, right after it is created.
	 *
	 * @param count The count related to this estimation interval.
	 */
	
	public void setNewEntryCount(int count);
	
	/**
	 * Sets the current new point count. This adds up the point values of all new entries.
	 *
	 * @param points The sum of new points related to this estimation interval.
	 */
	
	public void setNewPointCount(float points);
	
	/**
	 * Sets the current work in progress entry count. A work in progress entry is a kanban item that is located at an "in progress" state of development.
	 *
	 * @param count The count related to this estimation interval.
	 */
	
	public void setWorkInProgressEntryCount(int count);
	
	/**
	 * Sets the current work in progress (WIP) point count. This adds up the point values of all entries in the development phase.
	 *
	 * @param points The sum of WIP points related to this estimation interval.
	 */
	
	public void setWorkInProgressPointCount(float points);
}
