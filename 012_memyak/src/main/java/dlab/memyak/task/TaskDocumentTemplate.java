/*
 * Describes the task document type. New content is an empty GenericTaggingAttachmentContent
 * whatever the locale. Display goes to TaskDocumentPage and editing to TaskDocumentEditablePage
 * for every workspace. The type is identified by the short key "Task" and does not support custom
 * status.
 */
package dlab.memyak.task;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class TaskDocumentTemplate extends DocumentTemplate<GenericTaggingAttachmentContent> {

    private static final long serialVersionUID = 1L;
    
    public GenericTaggingAttachmentContent createDefaultContent(final Locale locale) {
        // The locale is ignored; task defaults such as the to-do flag are set later by the edit
        // page.
        return new GenericTaggingAttachmentContent();
    }

    @Override
    public Class<GenericTaggingAttachmentContent> getContentClass() {
        return GenericTaggingAttachmentContent.class;
    }

    public Class<? extends IDocument<GenericTaggingAttachmentContent>> getDisplayClass(final String workspace) {
        return TaskDocumentPage.class;
    }

    public Class<? extends IEditableDocument<GenericTaggingAttachmentContent>> getEditClass(final String workspace) {
        // The workspace argument is ignored, so every workspace edits tasks with the same page.
        return TaskDocumentEditablePage.class;
    }
    
    public String getShortKey() {
        return "Task";
    }

    @Override
    public boolean isSupportCustomStatus() {
        return false;
    }
}
