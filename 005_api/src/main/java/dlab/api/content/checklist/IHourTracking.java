/*
 * Declares the hour values a content item carries, all read as nullable Float.
 */
package dlab.api.content.checklist;

import dlab.api.content.versioning.IgnoreForHistory;

import java.io.Serializable;

/**
 * Hour tracking properties of a content item.
 * 
 */
public interface IHourTracking extends Serializable
{
    static final String HOURS_NAME = "hours";

    static final String HOURS_SPENT_NAME = "hoursSpent";

    static final String HOURS_REMAINING_NAME = "hoursRemaining";

    static final String HOURS_TOTAL_NAME = "hoursTotal";

    @IgnoreForHistory
    Float getHours();

    @IgnoreForHistory
    Float getHoursRemaining();

    @IgnoreForHistory
    Float getHoursSpent();

    /**
     * No setter is declared for the total, so through this interface it can only be read.
     */
    @IgnoreForHistory
    Float getHoursTotal();

    void setHours(Float hours);

    void setHoursRemaining(Float hoursRemaining);

    void setHoursSpent(Float hoursSpent);

}
