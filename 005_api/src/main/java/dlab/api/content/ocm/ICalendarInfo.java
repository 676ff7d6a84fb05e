/*
 * Joins the calendar content fields and an iCal entry in one type.
 */
package dlab.api.content.ocm;

import dlab.api.ical.ICalEntry;

public interface ICalendarInfo extends ICalendarContent, ICalEntry
{

}
