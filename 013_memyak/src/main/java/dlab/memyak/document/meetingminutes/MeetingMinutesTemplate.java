/*
 * Describes the meeting-minutes document type to the templating layer. It creates empty content
 * and names the content class. It maps display to MeetingMinutesPage and editing to
 * MeetingMinutesEditablePage for every workspace name, and reports no custom status support.
 */
package dlab.memyak.document.meetingminutes;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class MeetingMinutesTemplate extends DocumentTemplate<MeetingMinutesContent> {

	private static final long serialVersionUID = 1L;

	public MeetingMinutesTemplate() {
		super();
	}
	
	@Override
	public MeetingMinutesContent createDefaultContent(Locale locale) {
		// The locale is not used, so every new document starts from an empty
		// MeetingMinutesContent.
		return new MeetingMinutesContent();
	}
	
	@Override
	public Class<MeetingMinutesContent> getContentClass() {
		return MeetingMinutesContent.class;
	}
	
	public Class<? extends IDocument<MeetingMinutesContent>> getDisplayClass(String workspaceName) {
		return MeetingMinutesPage.class;
	}
	
	public Class<? extends IEditableDocument<MeetingMinutesContent>> getEditClass(String workspaceName) {
		return MeetingMinutesEditablePage.class;
	}
	
	public String getShortKey() {
		// A fixed key for this template type, the same for every instance.
		return "MeetingMinutes";
	}
	
	public boolean isSupportCustomStatus() {
		return false;
	}

}
