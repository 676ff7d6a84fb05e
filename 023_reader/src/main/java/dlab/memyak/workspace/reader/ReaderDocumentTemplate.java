/*
 * Chooses the page that displays a reader document from the workspace's template and the user's
 * edit rights. Editing always uses ReaderEditableDocumentPage.
 */
package dlab.memyak.workspace.reader;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentTemplate;

public class ReaderDocumentTemplate extends GenericDocumentTemplate {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IDocument<GenericTaggingAttachmentContent>> getDisplayClass(String workspaceName) {
		// A reader workspace without edit rights, or any enforced reader workspace, gets the
		// redirecting ReaderDocumentPage. For example, an editor in a ReaderWorkspaceTemplate
		// workspace falls through to the last branch and gets ReaderGenericDocumentPage.
		if (!isAllowedToEditWorkspace(workspaceName)
				&& ReaderWorkspaceTemplate.class.getName().equals(
						getWorkspaceConfig(workspaceName)
								.getWorkspaceTemplateName())) {
			return ReaderDocumentPage.class;
		}
		else if (EnforcedReaderWorkspaceTemplate.class.getName().equals(
				getWorkspaceConfig(workspaceName)
				.getWorkspaceTemplateName())) {
			return ReaderDocumentPage.class;
		}
		else {
			return ReaderGenericDocumentPage.class;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IEditableDocument<GenericTaggingAttachmentContent>> getEditClass(String workspaceName) {
		return ReaderEditableDocumentPage.class;
	}
}
