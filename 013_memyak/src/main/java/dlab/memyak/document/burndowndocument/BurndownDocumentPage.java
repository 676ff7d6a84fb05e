/*
 * Display page for a burndown document. DocumentPage receives the workspace, content id and path,
 * while this class supplies the read-only panel and names BurndownDocumentTemplate.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;

public class BurndownDocumentPage extends DocumentPage<BurndownDocumentContent>
{
	private static final long serialVersionUID = 1L;
	
	public BurndownDocumentPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
	{
		super(workspaceName, contentId, contentPath);
	}

	@Override
	public Panel createDialogContent(String wicketId)
	{
		// The read-only panel gets the page's model, so it shows the loaded document.
		return new BurndownDocumentContentPanel(wicketId, getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<BurndownDocumentContent>> getDocumentTemplateClass()
	{
		return BurndownDocumentTemplate.class;
	}
}
