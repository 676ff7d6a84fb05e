/*
 * Registers the cockpit document type. It supplies an empty CockpitContent as default content,
 * maps display to CockpitPage and edit to CockpitEditablePage whatever the workspace name, and is
 * identified by the short key Cockpit.
 */
package dlab.memyak.document.cockpit;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

/**
 * The cockpit specific version of {@link DocumentTemplate}
 */
public class CockpitDocumentTemplate extends DocumentTemplate<CockpitContent> {

    /**
     * The serial version uid.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public CockpitContent createDefaultContent(Locale locale) {
        return new CockpitContent();
    }

    @Override
    public Class<? extends CockpitContent> getContentClass() {
        return CockpitContent.class;
    }

    public Class<? extends IDocument<CockpitContent>> getDisplayClass(String workspaceName) {
        return CockpitPage.class;
    }

    public Class<? extends IEditableDocument<CockpitContent>> getEditClass(String workspaceName) {
        return CockpitEditablePage.class;
    }

    public String getShortKey() {
        return "Cockpit";
    }

    public boolean isSupportCustomStatus() {
        // Unlike the burndown task and test case templates, cockpits allow custom statuses.
        return true;
    }

}
