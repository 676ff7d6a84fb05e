/*
 * Ties the burndown document type together. New content starts as an empty
 * BurndownDocumentContent, display uses BurndownDocumentPage, and editing uses
 * BurndownDocumentEditablePage for any workspace. Custom status is supported, which matches the
 * status components on both panels.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class BurndownDocumentTemplate extends DocumentTemplate<BurndownDocumentContent>
{
	private static final long serialVersionUID = 1L;

	@Override
	public BurndownDocumentContent createDefaultContent(Locale locale)
	{
		// The locale is ignored, and all hour fields start null.
		return new BurndownDocumentContent();
	}

	@Override
	public Class<BurndownDocumentContent> getContentClass()
	{
		return BurndownDocumentContent.class;
	}

	@Override
	public Class<? extends IDocument<BurndownDocumentContent>> getDisplayClass(String workspaceName)
	{
		return BurndownDocumentPage.class;
	}

	@Override
	public Class<? extends IEditableDocument<BurndownDocumentContent>> getEditClass(String workspaceName)
	{
		return BurndownDocumentEditablePage.class;
	}

	@Override
	public String getShortKey()
	{
		return "Document";
	}

	@Override
	public boolean isSupportCustomStatus()
	{
		return true;
	}
}
