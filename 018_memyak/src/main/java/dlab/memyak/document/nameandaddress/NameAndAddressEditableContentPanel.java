/*
 * Builds the edit form body for a name-and-address document as a Wicket panel over a
 * NameAndAddressContent model. It adds an autocompleting tagging text area bound to the content's
 * tagging property, a label tied to that field, the shared NameAndAddressEditPanel for the address
 * fields, and a footer created with true as its third argument.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.web.label.SmartLabel;
import dlab.web.nameandaddress.NameAndAddressEditPanel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class NameAndAddressEditableContentPanel extends Panel {
    
    private static final long serialVersionUID = 1L;
    
    public NameAndAddressEditableContentPanel(String id, IModel<NameAndAddressContent> model) {
        super(id, model);
        init();
    }
      
    private void init() {
        AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea("tagging",
                new PropertyModel<ITagging>(getModel(), "tagging"));
        add(tagging);
        // The label text comes from the taggingLabel resource key, looked up against this panel,
        // and the label is linked to the tagging component, so that component has to be created
        // first.
        add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging));
        NameAndAddressEditPanel c = new NameAndAddressEditPanel("nameAndAddress", getModel());
        add(c);
        add(new FooterPanel("footerPanel", getModel(), true));
    }
    
    @SuppressWarnings("unchecked")
    public IModel<NameAndAddressContent> getModel() {
        return (IModel<NameAndAddressContent>) getDefaultModel();
    }
    
}
