package dlab.api.memyak.kanban;

import dlab.api.content.ocm.IStatusInfo;
import dlab.api.content.ocm.ITaskContent;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.memyak.content.IBurndownEnabledMarker;
import dlab.api.memyak.content.IBurndownScheduleContent;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This interface defines the data that is related to a kanban entry. Such an entry is a content instance that has a set of stages,
 * through which its stage is usually progressed while moving from the backlog to its final delivery.
 * <p>
 * This interface adds additional data that is used to generate statistical data.
 */

public interface IKanbanEntry extends ITaskContent, IBurndownEnabledMarker, IBurndownScheduleContent, IStatusInfo, Serializable
{
	/**
	 * Property name of the flag read by isKanbanStatistics. The five names here are the stored
	 * property names behind the matching getters, so changing a value detaches existing content
	 * from its accessor.
	 */
	public static final String KANBAN_STATISTICS_NAME = "kanbanStatistics";
	/**
	 * Cycle time runs from this date to the cycle end date. getKanbanCycleSeconds is derived from
	 * the pair and is not stored itself, since it is marked as ignored content; for example, a
	 * start at 09:00 and an end at 10:30 on the same day give 5400 seconds.
	 */
	public static final String KANBAN_CYCLE_START_DATE = "kanbanCycleStartDate";
	/**
	 * End of the cycle interval. It is set once the entry reaches the final stage or a final
	 * status, so before that the derived cycle seconds have no end point.
	 */
	public static final String KANBAN_CYCLE_END_DATE = "kanbanCycleEndDate";
	/**
	 * Lead time runs from this date to the lead end date and is derived the same way as cycle
	 * time. No setter is declared for the lead dates here, unlike the cycle dates.
	 */
	public static final String KANBAN_LEAD_START_DATE = "kanbanLeadStartDate";
	/**
	 * End of the lead interval, set on reaching the end stage or a final status. None of the date
	 * properties are tracked for history.
	 */
	public static final String KANBAN_LEAD_END_DATE = "kanbanLeadEndDate";
	
	/**
	 * Gets the end date representing this kanban entry set to the last stage as kanban cycle start date or the final status.
	 * <p>
	 * This date is automatically set as soon as the status reached either the stage which is defined as cycle start or
	 * a status that is defined as final.
	 * 
	 * @return The kanban cycle end date.
	 */
	
	@IgnoreForHistory
	public Calendar getKanbanCycleEndDate();
	
	/**
	 * Gets the cycle time of the current content object.
	 *
	 * @return The measured seconds between end date and start date.
	 */
	
	@IgnoreForHistory @IgnoredContent
	public long getKanbanCycleSeconds();
	
	/**
	 * Gets the start date of this kanban entry set to the first stage as kanban cycle start date or the final status.
	 * <p>
	 * This date is automatically set as soon as the status reached either the stage which is defined as cycle start or
	 * a status that is defined as initial.
	 * 
	 * @return The kanban cycle start date.
	 */
	
	@IgnoreForHistory
	public Calendar getKanbanCycleStartDate();
	
	/**
	 * Gets the end date representing this kanban entry set to the last stage as general end date or the final status.
	 * <p>
	 * This date is automatically set as soon as the status reached either the stage which is defined as end date or
	 * a status that is defined as final.
	 * 
	 * @return The kanban lead end date.
	 */
	
	@IgnoreForHistory
	public Calendar getKanbanLeadEndDate();
	
	/**
	 * Gets the lead time of the current content object.
	 *
	 * @return The measured seconds between end date and start date.
	 */
	
	@IgnoreForHistory @IgnoredContent
	public long getKanbanLeadSeconds();
	
	/**
	 *  Gets the start date of this kanban entry set to the first stage as general start date or the final status.
	 * <p>
	 * This date is automatically set as soon as the status reached either the stage which is defined as start date or
	 * a status that is defined as initial.
	 * 
	 * @return The kanban lead start date.
	 */
	
	@IgnoreForHistory
	public Calendar getKanbanLeadStartDate();
	
	/**
	 * Gets the sprint this entry is present in as a tagging. Entries that keep only the sprint label have no tagging and
	 * return null.
	 * 
	 * @return The tagging of the present sprint.
	 */
	
	@IgnoreForHistory
	public default ITagging getPresentInSprintTagging() {
		return null;
	}
	
	/**
	 * Gets the sprint this entry is scheduled for as a tagging. Entries that keep only the sprint label have no tagging and
	 * return null.
	 * 
	 * @return The tagging of the scheduled sprint.
	 */
	
	@IgnoreForHistory
	public default ITagging getScheduledForSprintTagging() {
		return null;
	}
	
	/**
	 *  Checks if this kanban entry should be used for statistics creation.
	 * 
	 * @return If this entry should be used for statistics this returns true.
	 */
	
	@IgnoreForHistory
	public boolean isKanbanStatistics();
	
	/**
	 * Sets the end date representing this kanban entry set to the last stage as kanban end date or the final status.
	 * <p>
	 * This date is automatically set as soon as the user changes the status to its last stage or a final one.
	 * 
	 * @param endDate The kanban cycle end date.
	 */
	
	public void setKanbanCycleEndDate(Calendar endDate);
	
	/**
	 * Sets the start date of this kanban entry set to the first stage as kanban cycle start date or the final status.
	 * <p>
	 * This date is automatically set as soon as the user changes the status to its first stage or an initial one.
	 * 
	 * @param startDate The kanban cycle start date.
	 */
	
	public void setKanbanCycleStartDate(Calendar startDate);
	
	/**
	 * Sets  whether this kanban entry should be used for statistics creation.
	 * 
	 * @param statistics If true, this entry is used for statistics.
	 */
	
	public void setKanbanStatistics(Boolean statistics);
}
