/*
 * Read-only display page for task documents, pairing the shared burndown document panel with the
 * task template. The template names this class as its display class, so the pair must change
 * together.
 */
package dlab.memyak.document.burndowntask;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.burndowndocument.BurndownDocumentContentPanel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class BurndownTaskDocumentPage extends DocumentPage<BurndownTaskContent> {
    private static final long serialVersionUID = 1L;

    public BurndownTaskDocumentPage(final IWorkspaceName workspaceName, final IContentId contentId,
            final IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // The unchecked cast hands the task content model to a panel typed for the parent burndown
        // content.
        return new BurndownDocumentContentPanel(id, (IModel) getModel());
    }

    public Class<? extends IDocumentTemplate<BurndownTaskContent>> getDocumentTemplateClass() {
        return BurndownTaskDocumentTemplate.class;
    }
}
