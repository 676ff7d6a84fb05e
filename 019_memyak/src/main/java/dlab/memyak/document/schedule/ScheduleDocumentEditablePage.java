/*
 * Edit page for schedule documents. The generic DocumentEditablePage provides the model and form.
 * This subclass fills the dialog with the schedule edit panel and names ScheduleDocumentTemplate
 * as the document's template.
 */
package dlab.memyak.document.schedule;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class ScheduleDocumentEditablePage extends DocumentEditablePage<ScheduleContent> {

	private static final long serialVersionUID = 1L;

	public ScheduleDocumentEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String markupId) {
		// The raw IModel cast passes the page model as IModel<ScheduleContent>. The form is handed
		// down so the date panel can work with it.
		return new ScheduleDocumentContentEditablePanel(markupId, (IModel) getModel(), getForm());
	}

	public Class<? extends IDocumentTemplate<ScheduleContent>> getDocumentTemplateClass() {
		return ScheduleDocumentTemplate.class;
	}
}
