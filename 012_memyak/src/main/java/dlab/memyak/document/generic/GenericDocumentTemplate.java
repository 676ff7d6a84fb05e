/*
 * Describes the generic document type for the templating layer. It creates empty content, names
 * the content class, and maps display and edit requests to the two generic page classes. It also
 * reports support for custom status.
 */
package dlab.memyak.document.generic;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class GenericDocumentTemplate extends DocumentTemplate<GenericTaggingAttachmentContent> {

        private static final long serialVersionUID = 1L;

        public GenericDocumentTemplate() {
                super();
        }

        @Override
        public GenericTaggingAttachmentContent createDefaultContent(Locale l) {
                // The locale is ignored, so new content starts out the same for every language.
                return new GenericTaggingAttachmentContent();
        }

        @Override
        public Class<GenericTaggingAttachmentContent> getContentClass() {
                return GenericTaggingAttachmentContent.class;
        }

        @Override
        public Class<? extends IDocument<GenericTaggingAttachmentContent>> getDisplayClass(String workspaceName) {
                // The workspace name is not consulted: every workspace gets the same display
                // class, and getEditClass does the same for editing.
                return GenericDocumentPage.class;
        }

        @Override
        public Class<? extends IEditableDocument<GenericTaggingAttachmentContent>> getEditClass(String workspaceName) {
                return GenericDocumentEditablePage.class;
        }
        
        @Override
        public String getShortKey() {
                // A fixed key, independent of workspace and locale.
                return "Document";
        }
        
        @Override
        public boolean isSupportCustomStatus() {
                return true;
        }
}
