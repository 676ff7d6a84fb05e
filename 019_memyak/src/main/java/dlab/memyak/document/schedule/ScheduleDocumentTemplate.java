/*
 * Declares the schedule document type. New documents start as an empty ScheduleContent, are shown
 * by ScheduleDocumentPage and are edited by ScheduleDocumentEditablePage, whatever the workspace.
 */
package dlab.memyak.document.schedule;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class ScheduleDocumentTemplate extends DocumentTemplate<ScheduleContent> {

	private static final long serialVersionUID = 1L;

	@Override
	public ScheduleContent createDefaultContent(Locale locale) {
		return new ScheduleContent();
	}

	public Class<ScheduleContent> getContentClass() {
		return ScheduleContent.class;
	}

	public Class<? extends IDocument<ScheduleContent>> getDisplayClass(String workspaceName) {
		return ScheduleDocumentPage.class;
	}

	public Class<? extends IEditableDocument<ScheduleContent>> getEditClass(String workspaceName) {
		return ScheduleDocumentEditablePage.class;
	}

	public String getShortKey() {
		return "Schedule";
	}

	/**
	 * Schedules do not take a custom status.
	 */
	public boolean isSupportCustomStatus() {
		return false;
	}

}
