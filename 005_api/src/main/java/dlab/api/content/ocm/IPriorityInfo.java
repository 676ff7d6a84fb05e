package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * Ensures content entries which can have a priority controlled confirmation process.
 * 
 *
 */
public interface IPriorityInfo extends Serializable
{

	/**
	 * Property key holding the priority context.
	 */
	public static final String PRIORITY_NAME = "priority";

	/**
	 * Gets the priority confirmation context.
	 * 
	 * @return The priority confirmation context.
	 */
	public String getPriority();

	/**
	 * Sets the priority confirmation context.
	 * 
	 * @param priority The priority confirmation context to set.
	 */
	public void setPriority(String priority);

	@IgnoredContent
	public boolean isFastLane();

}
