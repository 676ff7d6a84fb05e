/*
 * Standard generic document page, used when ReaderDocumentTemplate does not pick the redirecting
 * ReaderDocumentPage, for example for users who may edit a plain reader workspace. Its only change
 * binds the page to ReaderDocumentTemplate.
 */
package dlab.memyak.workspace.reader;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentPage;

public class ReaderGenericDocumentPage extends GenericDocumentPage {
	private static final long serialVersionUID = 1L;

	public ReaderGenericDocumentPage(IWorkspaceName workspaceName,
			IContentId contentId, IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}
	@Override
	public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
		return ReaderDocumentTemplate.class;
	}
}
