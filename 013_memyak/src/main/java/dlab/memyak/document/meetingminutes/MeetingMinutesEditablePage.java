/*
 * Edit page for a meeting-minutes document. DocumentEditablePage handles the workspace, content
 * id, restored path and form. This subclass supplies the editable panel as dialog content, along
 * with the content class and template class.
 */
package dlab.memyak.document.meetingminutes;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class MeetingMinutesEditablePage extends DocumentEditablePage<MeetingMinutesContent> {
	
	private static final long serialVersionUID = 1L;
	
	public MeetingMinutesEditablePage(IWorkspaceName workspaceName, IContentId contentId,
			IContentPath restoredContentPath) {
		super(workspaceName, contentId, restoredContentPath);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Panel createDialogContent(String id) {
		// The page model is raw-cast for the panel, which also receives the page's form.
		return new MeetingMinutesContentEditablePanel(id, (IModel) getModel(), getForm());
	}
	
	public Class<MeetingMinutesContent> getContentClass() {
		return MeetingMinutesContent.class;
	}
	
	public Class<? extends IDocumentTemplate<MeetingMinutesContent>> getDocumentTemplateClass() {
		return MeetingMinutesTemplate.class;
	}
	
}
