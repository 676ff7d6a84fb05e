/*
 * Edit page for task documents. It shows the shared burndown editable panel over the page's model
 * and names the task template as its document template. That template returns this class as its
 * edit class, so the two must stay in step.
 */
package dlab.memyak.document.burndowntask;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;
import dlab.memyak.document.burndowndocument.BurndownDocumentContentEditablePanel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class BurndownTaskDocumentEditablePage extends DocumentEditablePage<BurndownTaskContent> {

    private static final long serialVersionUID = 1L;

    public BurndownTaskDocumentEditablePage(final IWorkspaceName workspaceName, final IContentId contentId,
            final IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // The raw IModel cast lets the task-typed page model reach a panel written for burndown
        // document content, which BurndownTaskContent extends.
        return new BurndownDocumentContentEditablePanel(id, (IModel) getModel());
    }

    public Class<? extends IDocumentTemplate<BurndownTaskContent>> getDocumentTemplateClass() {
        return BurndownTaskDocumentTemplate.class;
    }
}
