/*
 * Shows a license document read-only: its custom status, then its abstract and body as formatted
 * text, then a footer with the checklist and attachments hidden. All of these read the
 * LicenseContent model that LicenseDocumentPage passes in.
 */
package dlab.memyak.document.license;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.web.text.FormattedText;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class LicenseDocumentContentPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public LicenseDocumentContentPanel(String id, IModel<LicenseContent> model) {
        super(id, model);
        this.init();
    }

    /**
     * Widens the model to the base content type by a raw cast so that CustomStatus and
     * FooterPanel, which are typed on GenericTaggingAttachmentContent, accept it.
     */
    private IModel<GenericTaggingAttachmentContent> getModel() {
        return (IModel) getDefaultModel();
    }

    private void init() {
        Component customStatus = new CustomStatus("customStatus", getModel());
        this.add(customStatus);

        // The false flag here and on the footer selects display mode, where the editable panel
        // passes true.
        this.add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));
        this.add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));

        FooterPanel footer = new FooterPanel("footerPanel", getModel(), false);
        footer.setChecklistVisible(false);
        footer.setAttachmentsVisible(false);
        this.add(footer);
    }

}
