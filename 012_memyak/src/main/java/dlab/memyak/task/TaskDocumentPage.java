/*
 * Provides the read-only page for task documents: it shows the content through the generic content
 * panel and names TaskDocumentTemplate as its template, with the same constructor arguments as the
 * edit page.
 */
package dlab.memyak.task;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentContentPanel;

import org.apache.wicket.markup.html.panel.Panel;

public class TaskDocumentPage extends DocumentPage<GenericTaggingAttachmentContent> {

    private static final long serialVersionUID = 1L;


    public TaskDocumentPage(
            final IWorkspaceName workspaceName, final IContentId contentId, final IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // The panel shares the page model, so it shows the same content object the page loaded.
        return new GenericDocumentContentPanel(id, getModel());
    }
    
    @Override
    public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
        return TaskDocumentTemplate.class;
    }
}
