/*
 * Display page for a journal document: the inherited page locates the content, this class supplies
 * the read-only journal panel and names JournalDocumentTemplate as its template.
 */
package dlab.memyak.document.crm.journal;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class JournalDocumentPage extends DocumentPage<JournalContent> {

	private static final long serialVersionUID = 1L;

	public JournalDocumentPage(final IWorkspaceName workspaceName, final IContentId contentId,
			final IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}

	public Panel createDialogContent(final String id) {
		// Unchecked cast of the inherited model, which must hold JournalContent.
		return new JournalDocumentContentPanel(id, (IModel<JournalContent>) getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<JournalContent>> getDocumentTemplateClass() {
		return JournalDocumentTemplate.class;
	}

}
