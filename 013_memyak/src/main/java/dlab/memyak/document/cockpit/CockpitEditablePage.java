/*
 * Edit page for cockpits. It builds a CockpitEditablePanel from the page's model and form and
 * names the cockpit template, which in turn returns this class as its edit class.
 */
package dlab.memyak.document.cockpit;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.Component;
import org.apache.wicket.model.IModel;

public class CockpitEditablePage extends DocumentEditablePage<CockpitContent> {

    /**
     * The serial version uid.
     */
    private static final long serialVersionUID = 1L;

    public Class<? extends IDocumentTemplate<CockpitContent>> getDocumentTemplateClass() {
        return CockpitDocumentTemplate.class;
    }

    @Override
    public Component createDialogContent(String id) {
        // The page's form is passed along with the model, unlike the burndown panels, which
        // receive only the model. The model is cast to the cockpit content type the panel expects.
        return new CockpitEditablePanel(id, (IModel<CockpitContent>) getModel(), getForm());
    }

    /**
     * Constructor
     */
    public CockpitEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

}
