/*
 * Adds the burndown fields of a content item: the sprints it was raised and done in, its release
 * or version and the scheduled one, and story points in plain, text and total forms. Sprints are
 * set as labels and read back both as labels and as numbers.
 */
package dlab.api.memyak.content;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IgnoreForHistory;

public interface IBurndownEnabledContent extends IBurndownEnabledMarker, IBurndownScheduleContent {

	/**
	 * Each constant holds the property name of the matching accessor below; for example,
	 * DONE_IN_SPRINT_NAME is "doneInSprint" for getDoneInSprint.
	 */
	public static final String DONE_IN_SPRINT_NAME = "doneInSprint";
	public static final String DONE_IN_SPRINT_NUMBER_NAME = "doneInSprintNumber";
	public static final String RAISED_IN_SPRINT_NAME = "raisedInSprint";
	public static final String RAISED_IN_SPRINT_NUMBER_NAME = "raisedInSprintNumber";
	public static final String STORY_POINTS_TEXT_NAME = "storyPointsText";
	public static final String STORY_POINTS_TOTAL_TEXT_NAME = "storyPointsTotalText";
	public static final String STORY_POINTS_NAME = "storyPoints";
	public static final String RELEASE_OR_VERSION_NAME = "releaseOrVersion";
	public static final String SCHEDULED_RELEASE_OR_VERSION_NAME = "scheduledReleaseOrVersion";
	
	public String getDoneInSprint();

	/**
	 * This interface declares no setter for the sprint number; only the label is set, through
	 * setDoneInSprint.
	 */
	public @IgnoredContent @IgnoreForHistory Integer getDoneInSprintNumber();

	public String getRaisedInSprint();

	public @IgnoredContent @IgnoreForHistory Integer getRaisedInSprintNumber();
	
	public ITagging getReleaseOrVersion();
	
	public ITagging getScheduledReleaseOrVersion();
	
	public @IgnoreForHistory Float getStoryPoints();
	
	public String getStoryPointsText();

	public @IgnoredContent Float getStoryPointsTotal();
	
	public String getStoryPointsTotalText();
	
	public void setDoneInSprint(String sprintLabel);

	public void setRaisedInSprint(String sprintLabel);
	
	/**
	 * This overload takes a release label instead of an ITagging and, unlike the ITagging setter,
	 * is marked IgnoredContent.
	 */
	public @IgnoredContent void setReleaseOrVersion(String releaseLabel);
	
	public void setReleaseOrVersion(ITagging release);
	
	public @IgnoredContent void setScheduledReleaseOrVersion(String releaseLabel);
	
	public void setScheduledReleaseOrVersion(ITagging release);
	
	public void setStoryPoints(Float storyPoints);
	
	public void setStoryPointsText(String storyPoints);
	
	public void setStoryPointsTotal(Float storyPoints);
	
	public void setStoryPointsTotalText(String storyPoints);

}
