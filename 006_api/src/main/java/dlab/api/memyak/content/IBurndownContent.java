/*
 * Joins the clustering, tagging, burndown, hour tracking and schedule contracts.
 */
package dlab.api.memyak.content;

public interface IBurndownContent extends IClusterableContent, ITaggingContent, IBurndownEnabledContent, IHourTrackingContent, IBurndownScheduleContent, IGenericContent {
	

}
