/*
 * Edit page for generic documents. The inherited DocumentEditablePage handles workspace name, id
 * and path, and this class only supplies the editable panel and names the template class.
 */
package dlab.memyak.document.generic;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;

import org.apache.wicket.markup.html.panel.Panel;

public class GenericDocumentEditablePage extends DocumentEditablePage<GenericTaggingAttachmentContent> {

        private static final long serialVersionUID = 1L;

        public GenericDocumentEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
                super(workspaceName, contentId, contentPath);
        }

        @Override
        public Panel createDialogContent(String id) {
                // Hands the page's own content model to the panel, so the panel edits the same
                // model object the page holds.
                return new GenericDocumentContentEditablePanel(id, getModel());
        }

        @Override
        public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
                return GenericDocumentTemplate.class;
        }

}
