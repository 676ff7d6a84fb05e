/*
 * Flags whether backlog is enabled; BACKLOG_ENABLED_NAME holds the property name matching
 * isBacklogEnabled.
 */
package dlab.api.memyak.content;

import dlab.api.content.versioning.IgnoreForHistory;

public interface IBacklogEnabledMarker {
	
	public static final String BACKLOG_ENABLED_NAME = "backlogEnabled";

	public @IgnoreForHistory boolean isBacklogEnabled();
	
	public void setBacklogEnabled(Boolean flag);
	
}
