/*
 * Read-only page for a domain decision document. It passes the workspace name, content id and path
 * to DocumentPage, renders its dialog with DomainDecisionContentPanel over the page model, and
 * reports DomainDecisionTemplate as its template.
 */
package dlab.memyak.document.domaindecision;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class DomainDecisionPage extends DocumentPage<DomainDecisionContent>
{
    private static final long serialVersionUID = 1L;

    public DomainDecisionPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
    {
        super(workspaceName, contentId, contentPath);
    }
    
    @Override
    public Panel createDialogContent(String id)
    {
        // The cast assumes the page model holds DomainDecisionContent, which matches the template
        // returned below.
        return new DomainDecisionContentPanel(id, (IModel<DomainDecisionContent>)getModel());
    }

    @Override
    public Class<? extends IDocumentTemplate<DomainDecisionContent>> getDocumentTemplateClass()
    {
        return DomainDecisionTemplate.class;
    }
}
