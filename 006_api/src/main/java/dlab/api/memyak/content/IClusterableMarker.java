/*
 * Flags clustering as enabled and inherits the burndown schedule flag.
 */
package dlab.api.memyak.content;

public interface IClusterableMarker extends IBurndownScheduleMarker {
	
	public static final String CLUSTER_ENABLED_NAME = "clusterEnabled";

	public boolean isClusterEnabled();
	
	public void setClusterEnabled(Boolean flag);
	
}
