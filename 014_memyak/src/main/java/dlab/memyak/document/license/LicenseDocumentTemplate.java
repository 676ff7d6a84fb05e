/*
 * Defines the license document type. It creates an empty LicenseContent as default content,
 * returns LicenseDocumentPage for display and LicenseDocumentEditablePage for editing whatever the
 * workspace name, identifies itself by the key "License", and enables custom status.
 */
package dlab.memyak.document.license;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

/**
 * Its canonical class name is the documentTemplateClassName value that ComponentsModel queries to
 * find license documents.
 */
public class LicenseDocumentTemplate extends DocumentTemplate<LicenseContent> {

    private static final long serialVersionUID = 1L;

    public LicenseDocumentTemplate() {
        super();
    }

    @Override
    public LicenseContent createDefaultContent(Locale locale) {
        return new LicenseContent();
    }

    @Override
    public Class<LicenseContent> getContentClass() {
        return LicenseContent.class;
    }

    @Override
    public Class<? extends IDocument<LicenseContent>> getDisplayClass(String workspaceName) {
        return LicenseDocumentPage.class;
    }

    @Override
    public Class<? extends IEditableDocument<LicenseContent>> getEditClass(String workspaceName) {
        return LicenseDocumentEditablePage.class;
    }

    @Override
    public String getShortKey() {
        return "License";
    }

    /**
     * Custom status support goes with the CustomStatus and CustomStatusCheckList components that
     * both license panels include.
     */
    @Override
    public boolean isSupportCustomStatus() {
        return true;
    }
}
