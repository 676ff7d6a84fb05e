/*
 * Contract for objects whose status comes from a configurable list of values. It exposes the
 * allowed transitions from a status, a default value, mail roles per status, a check for final
 * statuses and a hook for recording status changes.
 */
package dlab.api.status;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface IStatusConsumer extends Serializable
{
	public static final String FINAL_STATUS_NAME = "finalStatus";

	@IgnoredContent
	List<String> getAllowedStatusTransition(String status);

	@IgnoredContent
	String getDefaultStatusValue();

	@IgnoredContent
	Set<String> getMailRoles(String status);

	@IgnoredContent
	List<String> getStatusValues();

	@IgnoreForHistory
	boolean isFinalStatus(String status);

	@IgnoredContent
	void trackStatusChange(IDirectAccessInfo directAccessInfo, String status);
}
