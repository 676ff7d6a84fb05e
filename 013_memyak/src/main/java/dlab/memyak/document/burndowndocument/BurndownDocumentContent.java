/*
 * Holds the content of a burndown document. It is a kanban entry that adds estimated, spent and
 * remaining hours, and it reports itself as a burndown schedule with clustering and hour tracking
 * turned on. The setters fill the hour fields as given, but remaining hours go through
 * BurndownContent each time they are read. The total is computed by BurndownContent on each call
 * and never stored. Backlog membership is derived from the sprint and clustering values, not kept
 * in a field.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.content.ocm.TransientContent;
import dlab.api.memyak.content.IBacklogEnabledMarker;
import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.api.memyak.content.IClusterableContent;
import dlab.api.memyak.content.IHourTrackingContent;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.util.text.StringUtils;

public class BurndownDocumentContent extends KanbanEntryContent implements IBurndownScheduleContent,
    IBacklogEnabledMarker, IHourTrackingContent, IClusterableContent
{
    private static final long serialVersionUID = 1L;

    private Float hours;
    private Float hoursSpent;
    private Float hoursRemaining;

    @Override
    @TransientContent
    public Float getHours()
    {
        return hours;
    }

    @Override
    @TransientContent
    public Float getHoursRemaining()
    {
        // The helper gets both this entry and the current field value, and its result overwrites
        // the field, so the stored value changes on every read.
        hoursRemaining = BurndownContent.getHoursRemaining(this, hoursRemaining);
        return hoursRemaining;
    }

    @Override
    @TransientContent
    public Float getHoursSpent()
    {
        return hoursSpent;
    }

    @TransientContent
    public Float getHoursTotal()
    {
        return BurndownContent.getHoursTotal(this);
    }

	@Override
	public boolean isBacklogEnabled()
	{
		// Example: with an empty scheduled-for-sprint value and empty clustering the result is
		// false, because isBurndownEnabled returns false in this class. Any sprint text or any
		// cluster tag makes it true.
		if (StringUtils.isNotEmpty(getScheduledForSprint()) || !getClustering().isEmpty() || isBurndownEnabled())
			return true;
		return false;
	}

	public boolean isBurndownEnabled()
	{
		return false;
	}

	@Override
	public boolean isBurndownSchedule()
	{
		return true;
	}

    @Override
    public boolean isClusterEnabled()
    {
        return true;
    }

	@Override
	public boolean isHourTrackingEnabled()
    {
        return true;
    }

	@Override
	public void setBacklogEnabled(Boolean value)
	{
		// backlog state is derived, see isBacklogEnabled()
	}

    @TransientContent
    public void setHours(Float hours)
    {
        this.hours = hours;
    }

    @TransientContent
    public void setHoursRemaining(Float hours)
    {
        this.hoursRemaining = hours;
    }

    @TransientContent
    public void setHoursSpent(Float hours)
    {
        this.hoursSpent = hours;
    }
}
