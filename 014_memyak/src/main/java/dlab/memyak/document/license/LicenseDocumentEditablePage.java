/*
 * Edit page for license documents. DocumentEditablePage runs the page, and this class plugs in
 * LicenseDocumentContentEditablePanel as the dialog content and names LicenseDocumentTemplate as
 * its template. On submit it rewraps the body text to 80-character lines before handing control to
 * the base class.
 */
package dlab.memyak.document.license;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;
import dlab.util.text.StringUtils;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDocumentEditablePage extends DocumentEditablePage<LicenseContent> {

    private static final Logger logger = LoggerFactory.getLogger(LicenseDocumentEditablePage.class);

    private static final long serialVersionUID = 1L;

    public LicenseDocumentEditablePage(IWorkspaceName workspaceName, IContentId id, IContentPath contentPath) {
        super(workspaceName, id, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // The raw IModel cast lets the page's generic model fit the panel constructor's
        // IModel<LicenseContent> parameter.
        return new LicenseDocumentContentEditablePanel(id, (IModel) getModel());
    }

    @Override
    public Class<? extends IDocumentTemplate<LicenseContent>> getDocumentTemplateClass() {
        return LicenseDocumentTemplate.class;
    }

    /**
     * The body is rewrapped by StringUtils.formatWithLineLimit with a limit of 80 before anything
     * else happens. Any failure while doing so is only logged, so super.onSubmit() still runs with
     * the body left as it was.
     */
    @Override
    public void onSubmit() {
        try {
            LicenseContent content = getModelObject();
            if (content != null) {
                content.setBody(StringUtils.formatWithLineLimit(content.getBody(), 80));
            }
        } catch (Throwable e) {
            logger.error("Failure when submitting license", e);
        }
        super.onSubmit();
    }

    @Override
    public LicenseContent getModelObject () {
        return (LicenseContent) getModel().getObject();
    }
}
