/*
 * Provides the edit page for task documents: it renders the generic editable content panel and
 * names TaskDocumentTemplate as its template. On the first render of a new document it turns on
 * the to-do flag. It also pre-tags the document with the active view's content path.
 */
package dlab.memyak.task;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentContentEditablePanel;

import org.apache.wicket.markup.html.panel.Panel;

public class TaskDocumentEditablePage extends DocumentEditablePage<GenericTaggingAttachmentContent> {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the defaults to one application per page instance; without it each re-render would
     * overwrite tag changes the user made.
     */
    private boolean initialized;


    public TaskDocumentEditablePage(
            final IWorkspaceName workspaceName, final IContentId contentId, final IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    @Override
    public Panel createDialogContent(final String id) {
        return new GenericDocumentContentEditablePanel(id, getModel());
    }

    @Override
    public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
        return TaskDocumentTemplate.class;
    }
    
    @Override
    protected void onBeforeRender() {
        // Only new documents get defaults; existing ones keep their stored to-do flag and tags.
        if (getModelObject()  != null && getModelObject().isNew() && !initialized) {
            getModelObject().setToDoEnabled(true);
            // Without a workspace context, the tag string is left untouched.
            if (getWorkspaceContext() != null) {
                getModelObject().getTagging().setTagString(getWorkspaceContext().getActiveViewContentPath());
            }
            initialized = true;
        }
        // Called last so that child components render with the defaults already set.
        super.onBeforeRender();
    }
}
