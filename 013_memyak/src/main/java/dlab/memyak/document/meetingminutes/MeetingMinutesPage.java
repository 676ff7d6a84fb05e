/*
 * Display page for a meeting-minutes document. DocumentPage receives the workspace, content id and
 * restored path. This subclass supplies the read-only MeetingMinutesContentPanel as dialog content
 * and names the template class.
 */
package dlab.memyak.document.meetingminutes;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class MeetingMinutesPage extends DocumentPage<MeetingMinutesContent> {

	private static final long serialVersionUID = 1L;

	public MeetingMinutesPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath restoredContentPath) {
		super(workspaceName, contentId, restoredContentPath);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Panel createDialogContent(String id) {
		// The raw cast passes the page model on as the IModel<MeetingMinutesContent> the panel
		// requires.
		return new MeetingMinutesContentPanel(id, (IModel) getModel());
	}
	
	public Class<? extends IDocumentTemplate<MeetingMinutesContent>> getDocumentTemplateClass() {
		return MeetingMinutesTemplate.class;
	}
	
}
