/*
 * Read-only counterpart of the edit page. It plugs the display panel into DocumentPage and names
 * the same template class as the edit page.
 */
package dlab.memyak.document.generic;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;

import org.apache.wicket.markup.html.panel.Panel;

public class GenericDocumentPage extends DocumentPage<GenericTaggingAttachmentContent> {

        private static final long serialVersionUID = 1L;

        public GenericDocumentPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
                super(workspaceName, contentId, contentPath);
        }

        @Override
        public Panel createDialogContent(String id) {
                // Passes the page model straight through, and the panel reads values from it
                // rather than copying fields.
                return new GenericDocumentContentPanel(id, getModel());
        }

        @Override
        public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
                return GenericDocumentTemplate.class;
        }
}
