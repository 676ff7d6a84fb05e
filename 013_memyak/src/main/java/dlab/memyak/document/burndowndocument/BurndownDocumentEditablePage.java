/*
 * Edit page for a burndown document. DocumentEditablePage receives the workspace, content id and
 * path, while this class supplies the editing panel and names BurndownDocumentTemplate as its
 * template.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;

public class BurndownDocumentEditablePage extends DocumentEditablePage<BurndownDocumentContent>
{
	private static final long serialVersionUID = 1L;
	
	public BurndownDocumentEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
	{
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String wicketId)
	{
		// The editing panel gets the page's own model, so its fields bind to the document being
		// edited.
		return new BurndownDocumentContentEditablePanel(wicketId, getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<BurndownDocumentContent>> getDocumentTemplateClass()
	{
		return BurndownDocumentTemplate.class;
	}
}
