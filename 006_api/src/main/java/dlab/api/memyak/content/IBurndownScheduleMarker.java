/*
 * Flag that the burndown and cluster markers extend: whether burndown scheduling applies.
 */
package dlab.api.memyak.content;

public interface IBurndownScheduleMarker {
	
	public static final String BURNDOWN_SCHEDULE_NAME = "burndownSchedule";

	public boolean isBurndownSchedule();
	
	public void setBurndownSchedule(Boolean flag);
	
}
