/*
 * Editable page for a domain decision document. The superclass receives the workspace name,
 * content id and path. This subclass supplies the dialog body, an editable panel over the page
 * model, and names DomainDecisionTemplate as its template.
 */
package dlab.memyak.document.domaindecision;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class DomainDecisionEditablePage extends DocumentEditablePage<DomainDecisionContent>
{
    private static final long serialVersionUID = 1L;

    public DomainDecisionEditablePage(IWorkspaceName workspaceName, IContentId id, IContentPath path)
    {
        super(workspaceName, id, path);
    }
    
    @Override
    public Panel createDialogContent(String id)
    {
        // getModel is cast to the content type that the template class below declares, so both
        // must name the same type.
        return new DomainDecisionContentEditablePanel(id, (IModel<DomainDecisionContent>)getModel());
    }

    @Override
    public Class<? extends IDocumentTemplate<DomainDecisionContent>> getDocumentTemplateClass()
    {
        return DomainDecisionTemplate.class;
    }
}
