/*
 * Ties the journal content type to its pages: it creates empty JournalContent, names the display
 * and edit page classes for every workspace, gives the short key used for this type, and turns on
 * custom status support.
 */
package dlab.memyak.document.crm.journal;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class JournalDocumentTemplate extends DocumentTemplate<JournalContent> {

	private static final long serialVersionUID = 1L;
	
	public JournalDocumentTemplate() {
		super();
	}

	@Override
	public JournalContent createDefaultContent(final Locale locale) {
		// The locale is unused; the date and taggings are filled in lazily when first read.
		return new JournalContent();
	}

	@Override
	public Class<JournalContent> getContentClass() {
		return JournalContent.class;
	}

	@Override
	public Class<? extends IDocument<JournalContent>> getDisplayClass(final String workspaceName) {
		return JournalDocumentPage.class;
	}

	@Override
	public Class<? extends IEditableDocument<JournalContent>> getEditClass(final String workspaceName) {
		return JournalDocumentEditablePage.class;
	}

	@Override
	public String getShortKey() {
		return "Journal";
	}

    @Override
    public boolean isSupportCustomStatus() {
        // Turning this on matches the status check list in the edit panel and the status display
        // in the read-only panel.
        return true;
    }

}
