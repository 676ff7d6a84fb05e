/*
 * Describes architectural decision documents to the templating layer: the content class to
 * instantiate, the page that shows it, the page that edits it, its short key, and that custom
 * status is not supported.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

/**
 * an architectural decision document template
 */
public class ArchitecturalDecisionTemplate extends DocumentTemplate<ArchitecturalDecisionContent>
{
	private static final long serialVersionUID = 1L;

	@Override
	public ArchitecturalDecisionContent createDefaultContent(Locale locale)
	{
		// The locale is ignored. New content starts with every section field null, and the getters
		// supply localized starter text when the sections are read.
		return new ArchitecturalDecisionContent();
	}

	@Override
	public Class<ArchitecturalDecisionContent> getContentClass()
	{
		return ArchitecturalDecisionContent.class;
	}

	@Override
	public Class<? extends IDocument<ArchitecturalDecisionContent>> getDisplayClass(String workspaceName)
	{
		// The same page class is returned for every workspace; the workspaceName argument is not
		// consulted.
		return ArchitecturalDecisionPage.class;
	}

	@Override
	public Class<? extends IEditableDocument<ArchitecturalDecisionContent>> getEditClass(String workspaceName)
	{
		// As with the display class, the edit page does not depend on the workspace name.
		return ArchitecturalDecisionEditablePage.class;
	}

	@Override
	public String getShortKey()
	{
		return "ArchitecturalDecision";
	}

	@Override
	public boolean isSupportCustomStatus()
	{
		return false;
	}
}
