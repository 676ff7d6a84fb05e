/*
 * Binds the discussion topic type together: its content class, empty default content, the display
 * and edit pages, the short key "DiscussionTopic" and support for custom status.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class DiscussionDocumentTemplate extends DocumentTemplate<DiscussionTopicContent> {
    private static final long serialVersionUID = 1L;

    @Override
    public DiscussionTopicContent createDefaultContent(Locale locale) {
        return new DiscussionTopicContent();
    }

    public Class<DiscussionTopicContent> getContentClass() {
        return DiscussionTopicContent.class;
    }

    /**
     * The page is the same for every workspace name, and the same holds for the edit class.
     */
    public Class<? extends IDocument<DiscussionTopicContent>> getDisplayClass(String workspaceName) {
        return DiscussionDocumentPage.class;
    }

    public Class<? extends IEditableDocument<DiscussionTopicContent>> getEditClass(String workspaceName) {
        return DiscussionDocumentEditablePage.class;
    }

    public String getShortKey() {
        return "DiscussionTopic";
    }

    public boolean isSupportCustomStatus() {
        return true;
    }
}
