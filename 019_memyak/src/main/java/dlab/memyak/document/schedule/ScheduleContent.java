/*
 * Schedule document content. It adds a free-form color code to the inherited tagging and
 * attachment content. It also builds a one-line summary from the inherited start and end times,
 * location and description. Dates and times in the summary use the session time zone and the
 * workspace locale.
 */
package dlab.memyak.document.schedule;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;

public class ScheduleContent extends GenericTaggingAttachmentContent {

	private static final long serialVersionUID = 1L;
	private String colorCode;

	/**
	 * Separators are appended only after earlier text, so empty fields leave no stray separator.
	 * Example: start and end on the same day give "full start date, short start time - short end
	 * time"; start and end on different days give "full start date - full end date"; then "  |
	 * location  |  description".
	 */
	public String getAbstract() {
		StringBuilder text = new StringBuilder();
		if (getDateTimeStart() != null) {
			// A date-only event, or a span that crosses days, shows the start as a full date with
			// no time.
			if (isUseDateOnly() || CalendarNormalizer.isDifferentDay(getDateTimeStart(), getDateTimeEnd())) {
				text.append(CalendarFormatter.formatDate(getDateTimeStart(), DatenlaborSession.get().getTimeZone(), getWorkspaceLocale(), DateFormat.FULL));
			} else {
				text.append(CalendarFormatter.format(getDateTimeStart(), DatenlaborSession.get().getTimeZone(), getWorkspaceLocale(), DateFormat.FULL, DateFormat.SHORT));
			}
		}
		if (getDateTimeEnd() != null) {
			if (CalendarNormalizer.isDifferentDay(getDateTimeStart(), getDateTimeEnd())) {
				if (text.length() > 0) {
					text.append(" - ");
				}
				text.append(CalendarFormatter.formatDate(getDateTimeEnd(), DatenlaborSession.get().getTimeZone(), getWorkspaceLocale(), DateFormat.FULL));
			} else if (!isUseDateOnly()) {
				if (text.length() > 0) {
					text.append(" - ");
				}
				text.append(CalendarFormatter.formatTime(getDateTimeEnd(), DatenlaborSession.get().getTimeZone(), getWorkspaceLocale(), DateFormat.SHORT));
			}
		}
		if (StringUtils.isNotEmpty(getLocation())) {
			if (text.length() > 0) {
				text.append("  |  ");
			}
			text.append(getLocation());
		}
		if (StringUtils.isNotEmpty(getDescription())) {
			if (text.length() > 0) {
				text.append("  |  ");
			}
			text.append(getDescription());
		}
		return text.toString();
	}

	public String getColorCode() {
		return colorCode;
	}

	/**
	 * True if either the start or the end is set, so an event with only an end still counts.
	 */
	public boolean isCalendarEnabled() {
		if (getDateTimeStart() != null || getDateTimeEnd() != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isTaskControlEnabled() {
		return false;
	}

	public void setColorCode(String color) {
		this.colorCode = color;
	}
}
