/*
 * Display page for schedule documents. DocumentPage supplies the model, and this subclass fills
 * the dialog with the read-only schedule panel and ties the page to ScheduleDocumentTemplate.
 */
package dlab.memyak.document.schedule;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class ScheduleDocumentPage extends DocumentPage<ScheduleContent> {

	private static final long serialVersionUID = 1L;

	public ScheduleDocumentPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String markupId) {
		// The raw IModel cast lets the page model be passed where IModel<ScheduleContent> is
		// expected.
		return new ScheduleDocumentContentPanel(markupId, (IModel) getModel());
	}

	public Class<? extends IDocumentTemplate<ScheduleContent>> getDocumentTemplateClass() {
		return ScheduleDocumentTemplate.class;
	}
}
