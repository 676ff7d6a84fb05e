package dlab.api.status;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;

/**
 * Marks objects that expose a status control.
 */
public interface IStatusControler
{
	/**
	 * Provides access to the status control of this object.
	 * 
	 * @return Returns the status control.
	 */
	@IgnoredContent
	@IgnoreForHistory
	IStatusControl getStatusControl();
}
