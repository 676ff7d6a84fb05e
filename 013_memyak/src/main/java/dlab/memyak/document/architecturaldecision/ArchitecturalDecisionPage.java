/*
 * Display page for architectural decisions. It passes the workspace name, content id and path to
 * DocumentPage. The subclass only supplies the read-only panel as dialog content and
 * ArchitecturalDecisionTemplate as its template.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;

public class ArchitecturalDecisionPage extends DocumentPage<ArchitecturalDecisionContent>
{
	private static final long serialVersionUID = 1L;

	public ArchitecturalDecisionPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
	{
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String id)
	{
		// The read-only panel shares the page's model instead of loading the content itself.
		return new ArchitecturalDecisionContentPanel(id, getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<ArchitecturalDecisionContent>> getDocumentTemplateClass()
	{
		return ArchitecturalDecisionTemplate.class;
	}
}
