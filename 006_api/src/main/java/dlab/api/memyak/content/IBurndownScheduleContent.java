/*
 * Adds the scheduling fields of a content item: a backlog rank and the sprints it is present in
 * and scheduled for, each set as a label and read back as a label or a number.
 */
package dlab.api.memyak.content;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;

public interface IBurndownScheduleContent extends IBurndownScheduleMarker {

	public static final String SCHEDULED_FOR_SPRINT_NAME = "scheduledForSprint";
	public static final String SCHEDULED_FOR_SPRINT_NUMBER_NAME = "scheduledForSprintNumber";
	public static final String PRESENT_IN_SPRINT_NAME = "presentInSprint";
	public static final String BACKLOG_RANK_NAME = "backlogRank";
	
	public Float getBacklogRank();
	
	public String getPresentInSprint();
	
	/**
	 * Number form of presentInSprint; no name constant or setter is declared for it here.
	 */
	public @IgnoredContent @IgnoreForHistory Integer getPresentInSprintNumber();
	
	public String getScheduledForSprint();

	public @IgnoredContent @IgnoreForHistory Integer getScheduledForSprintNumber();
	
	public void setBacklogRank(Float backlogRank);
	
	public void setPresentInSprint(String sprintLabel);

	public void setScheduledForSprint(String sprintLabel);
	
}
