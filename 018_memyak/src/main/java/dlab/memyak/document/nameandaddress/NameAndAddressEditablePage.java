/*
 * Editing page for a name-and-address document. It feeds the inherited page machinery
 * NameAndAddressEditableContentPanel as its dialog content and NameAndAddressDocumentTemplate as
 * its template class, and it hides the required-field explanation.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;

public class NameAndAddressEditablePage extends DocumentEditablePage<NameAndAddressContent> {
    
    private static final long serialVersionUID = 1L;

    public NameAndAddressEditablePage(IWorkspaceName workspaceId, IContentId path, IContentPath storePath) {
        super(workspaceId, path, storePath);
        setRequiredExplanationVisible(false);
    }
    
    @Override
    public Panel createDialogContent(String id) {
        return new NameAndAddressEditableContentPanel(id, getModel());
    }
    
    @SuppressWarnings("unchecked")
    public Class<? extends IDocumentTemplate<NameAndAddressContent>> getDocumentTemplateClass() {
        // The unchecked cast is needed because a class literal carries no generic type argument,
        // even though the template extends DocumentTemplate<NameAndAddressContent>.
        return (Class<? extends IDocumentTemplate<NameAndAddressContent>>) NameAndAddressDocumentTemplate.class;
    }
    
}
