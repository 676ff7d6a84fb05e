/*
 * Binds the domain decision content type to its pages. New content is an empty
 * DomainDecisionContent whatever the locale, the display and edit classes are fixed pages for
 * every workspace name, the short key is DomainDecision, and custom statuses are turned off.
 */
package dlab.memyak.document.domaindecision;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class DomainDecisionTemplate extends DocumentTemplate<DomainDecisionContent>
{
    private static final long serialVersionUID = 1L;

    @Override
    public DomainDecisionContent createDefaultContent(Locale locale)
    {
        return new DomainDecisionContent();
    }

    @Override
    public Class<DomainDecisionContent> getContentClass()
    {
        return DomainDecisionContent.class;
    }

    /**
     * workspaceName is not consulted, so every workspace gets the same display page, and the same
     * edit page below.
     */
    @Override
    public Class<? extends IDocument<DomainDecisionContent>> getDisplayClass(String workspaceName)
    {
        return DomainDecisionPage.class;
    }

    @Override
    public Class<? extends IEditableDocument<DomainDecisionContent>> getEditClass(String workspaceName)
    {
        return DomainDecisionEditablePage.class;
    }

    @Override
    public String getShortKey()
    {
        return "DomainDecision";
    }

    @Override
    public boolean isSupportCustomStatus()
    {
        return false;
    }
}
