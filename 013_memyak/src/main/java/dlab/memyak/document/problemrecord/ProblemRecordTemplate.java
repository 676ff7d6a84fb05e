/*
 * Ties problem-record content to its pages. A fresh record starts as an empty
 * ProblemRecordContent, viewing uses ProblemRecordPage and editing uses ProblemRecordEditablePage.
 * The template is keyed as "ProblemRecord" and allows custom statuses.
 */
package dlab.memyak.document.problemrecord;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class ProblemRecordTemplate extends DocumentTemplate<ProblemRecordContent> {
	private static final long serialVersionUID = 1L;

	@Override
	public ProblemRecordContent createDefaultContent(Locale locale) {
		return new ProblemRecordContent();
	}

	@Override
	public Class<ProblemRecordContent> getContentClass() {
		return ProblemRecordContent.class;
	}

	@Override
	public Class<? extends IDocument<ProblemRecordContent>> getDisplayClass(String workspaceName) {
		return ProblemRecordPage.class;
	}

	@Override
	public Class<? extends IEditableDocument<ProblemRecordContent>> getEditClass(String workspaceName) {
		return ProblemRecordEditablePage.class;
	}

	@Override
	public String getShortKey() {
		return "ProblemRecord";
	}

	@Override
	public boolean isSupportCustomStatus() {
		return true;
	}
}
