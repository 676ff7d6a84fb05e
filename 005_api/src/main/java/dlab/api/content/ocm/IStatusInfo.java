package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * Ensures content entries which can have a status.
 * 
 *
 */
public interface IStatusInfo extends Serializable
{

	/**
	 * Property key holding the status.
	 */
	public static final String STATUS_NAME = "status";

	public String getStatus();

	public void setStatus(String status);

}
