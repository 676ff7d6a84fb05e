/*
 * Adds hour tracking to generic content: the hours, remaining, spent and total getters are marked
 * TransientContent and have no setters here.
 */
package dlab.api.memyak.content;

import dlab.api.content.checklist.IHourTracking;
import dlab.api.content.ocm.TransientContent;

public interface IHourTrackingContent extends IGenericContent, IHourTracking {
	
	public @TransientContent Float getHours();

	public @TransientContent Float getHoursRemaining();

	public @TransientContent Float getHoursSpent();

	public @TransientContent Float getHoursTotal();

	public boolean isHourTrackingEnabled();

}
