/*
 * Display page for license documents: DocumentPage runs the page, and this class supplies the
 * read-only LicenseDocumentContentPanel and points back to LicenseDocumentTemplate.
 */
package dlab.memyak.document.license;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class LicenseDocumentPage extends DocumentPage<LicenseContent> {

    private static final long serialVersionUID = 1L;

    public LicenseDocumentPage(IWorkspaceName workspaceName, IContentId id, IContentPath contentPath) {
        super(workspaceName, id, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // The raw IModel cast adapts the page's model to the panel's IModel<LicenseContent>
        // parameter.
        return new LicenseDocumentContentPanel(id, (IModel) getModel());
    }

    @Override
    public Class<? extends IDocumentTemplate<LicenseContent>> getDocumentTemplateClass() {
        return LicenseDocumentTemplate.class;
    }

}
