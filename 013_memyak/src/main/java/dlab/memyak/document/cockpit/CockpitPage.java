/*
 * Serves a cockpit document as a page: DocumentPage handles the workspace, content id and path.
 * This class supplies CockpitDocumentTemplate as the template and CockpitPanel as the dialog
 * content.
 */
package dlab.memyak.document.cockpit;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.Component;
import org.apache.wicket.model.IModel;

public class CockpitPage extends DocumentPage<CockpitContent> {
	private static final long serialVersionUID = 1L;

	public Class<? extends IDocumentTemplate<CockpitContent>> getDocumentTemplateClass() {
		return CockpitDocumentTemplate.class;
	}

	@Override
	public Component createDialogContent(String wicketId) {
		// Raw cast so the page's generic model can be passed to CockpitPanel's constructor.
		return new CockpitPanel(wicketId, (IModel) getModel());
	}

	public CockpitPage(final IWorkspaceName workspaceName,
			final IContentId contentId, final IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}
}
