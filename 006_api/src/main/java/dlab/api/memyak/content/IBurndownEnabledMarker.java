/*
 * Flags burndown as enabled, on top of the burndown schedule flag it inherits.
 */
package dlab.api.memyak.content;

public interface IBurndownEnabledMarker extends IBurndownScheduleMarker {
	
	public static final String BURNDOWN_ENABLED_NAME = "burndownEnabled";

	public boolean isBurndownEnabled();
	
	public void setBurndownEnabled(Boolean flag);
	
}
