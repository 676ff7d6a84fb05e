/*
 * Edit page for architectural decisions. It passes the workspace name, content id and path to
 * DocumentEditablePage. The subclass only supplies the editable panel as dialog content and
 * ArchitecturalDecisionTemplate as the template class.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;

public class ArchitecturalDecisionEditablePage extends DocumentEditablePage<ArchitecturalDecisionContent>
{
	private static final long serialVersionUID = 1L;

	public ArchitecturalDecisionEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
	{
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String id)
	{
		// The page's own model is handed to the panel, so the panel's edits go through the page's
		// model.
		return new ArchitecturalDecisionContentEditablePanel(id, getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<ArchitecturalDecisionContent>> getDocumentTemplateClass()
	{
		return ArchitecturalDecisionTemplate.class;
	}
}
