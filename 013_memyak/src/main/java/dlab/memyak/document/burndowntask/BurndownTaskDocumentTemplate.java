/*
 * Registers task documents. It creates a fresh BurndownTaskContent as default content and maps
 * display and edit to the two task pages whatever the workspace name. It identifies the type by
 * the short key TaskDocument.
 */
package dlab.memyak.document.burndowntask;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class BurndownTaskDocumentTemplate extends DocumentTemplate<BurndownTaskContent> {
    private static final long serialVersionUID = 1L;

    @Override
    public BurndownTaskContent createDefaultContent(Locale locale) {
        return new BurndownTaskContent();
    }

    @Override
    public Class<BurndownTaskContent> getContentClass() {
        return BurndownTaskContent.class;
    }

    public Class<? extends IDocument<BurndownTaskContent>> getDisplayClass(String workspaceName) {
        return BurndownTaskDocumentPage.class;
    }

    public Class<? extends IEditableDocument<BurndownTaskContent>> getEditClass(String workspaceName) {
        return BurndownTaskDocumentEditablePage.class;
    }

    public String getShortKey() {
        return "TaskDocument";
    }

    /**
     * Returning false turns off custom statuses for tasks, unlike the cockpit template.
     */
    public boolean isSupportCustomStatus() {
        return false;
    }
}
