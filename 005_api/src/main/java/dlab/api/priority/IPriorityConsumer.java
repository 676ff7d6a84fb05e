/*
 * Exposes a list of priority values, a default value and a fast-lane test for a given value; every
 * method is marked IgnoredContent.
 */
package dlab.api.priority;

import dlab.api.content.ocm.IgnoredContent;

import java.io.Serializable;
import java.util.List;

public interface IPriorityConsumer extends Serializable {

	@IgnoredContent
	public String getDefaultPriorityValue();

	@IgnoredContent
	public List<String> getPriorityValues();

	@IgnoredContent
	public boolean isFastLane(String priority);

}
