/*
 * A dialog page that lists the versions of one document. The constructor adds the stylesheet,
 * gives the base document to the VersionPanel that serves as dialog content, sets the titles from
 * string resources and adds a close action. When a response is configured, closing returns to it.
 * Otherwise closing rebuilds the base document from the panel's workspace name and content id and
 * returns there.
 */
package dlab.memyak.versioning;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.templating.DocumentTemplate;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.dialog.DialogPage;

import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionPage extends DialogPage {

    private class VersionsCloseActionLink extends ActionLink {
        private static final long serialVersionUID = 1L;

        public VersionsCloseActionLink() {
            init();
        }

        private void init() {
            setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelClose());
            setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyClose());
        }

        @Override
        public void onClick() {
            // The fallback document is built only when no response was configured beforehand.
            if (!VersionPage.this.hasResponseConfigured()) {
                try {
                    // Null is passed for the page and for the last argument, and the document is
                    // located by the panel's workspace and content id only.
                    IDocument<?> document = DocumentTemplate.createDocument(null, new WorkspaceName(((VersionPanel) getDialogContent()).getWorkspaceName()), new ContentId(((VersionPanel) getDialogContent()).getContentId()), null);
                    storeResponseFrom(document);
                } catch (Throwable throwable) {
                    logger.error("Base version page could not be instantiated.", throwable);
                }
            }
            activateResponse();
        }
    }

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(VersionPage.class);

    public VersionPage(IDocument<? extends IGenericContent> baseDocument) {
        add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));

        ((VersionPanel) getDialogContent()).setBaseDocument(baseDocument);
        // The model wraps this page so the resource strings can refer to its properties.
        setDialogTitle(new StringResourceModel("dialogTitle", this, new Model<VersionPage>(this)));
        setPageTitle(new StringResourceModel("pageTitle", this, new Model<VersionPage>(this)));
        addDialogAction(new VersionsCloseActionLink());
    }

    @Override
    public VersionPanel createDialogContent(String id) {
        return new VersionPanel(id);
    }
}
