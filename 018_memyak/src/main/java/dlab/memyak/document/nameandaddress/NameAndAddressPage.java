/*
 * Display page for a name-and-address document. It pairs the inherited page logic with
 * NameAndAddressContentPanel as its dialog content and NameAndAddressDocumentTemplate as its
 * template class.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * Page for People-Object
 */
public class NameAndAddressPage extends DocumentPage<NameAndAddressContent> {
    
    private static final long serialVersionUID = 1L;
    
    public NameAndAddressPage(IWorkspaceName workspaceName, IContentId id, IContentPath store) {
        super(workspaceName, id, store);
    }
    
    @Override
    public Panel createDialogContent(String id) {
        return new NameAndAddressContentPanel(id, getModel());
    }
    
    @SuppressWarnings("unchecked")
    public Class<? extends IDocumentTemplate<NameAndAddressContent>> getDocumentTemplateClass() {
        // Same unchecked cast as in the editable page; both pages point at the same template
        // class.
        return (Class<? extends IDocumentTemplate<NameAndAddressContent>>) NameAndAddressDocumentTemplate.class;
    }
    
    /**
     * The Label is created without a model, so the title component supplies no text of its own.
     */
    public Component createDialogTitle(String id) {
        return new Label(id);
    }
    
}
