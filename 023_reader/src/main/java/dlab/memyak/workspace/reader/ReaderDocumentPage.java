/*
 * Document page that never shows a document itself. Before each render it sets a
 * ReaderWorkspacePage for the same workspace and content id as the response, and that page shows
 * the document in its content area. The generic parameter and this page's stored response are
 * handed over, so the back link on the workspace page can still return.
 */
package dlab.memyak.workspace.reader;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class ReaderDocumentPage extends DocumentPage<GenericTaggingAttachmentContent> {
	private static final long serialVersionUID = 1L;

	public ReaderDocumentPage(IWorkspaceName workspaceName, IContentId contentId,
			IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}

	public ReaderDocumentPage(PageParameters parameters) {
		super(parameters);
	}

	public ReaderDocumentPage(
			LoadableDetachableModel<GenericTaggingAttachmentContent> contentModel) {
		super(contentModel);
	}

	@Override
	public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
		return ReaderDocumentTemplate.class;
	}

	@Override
	protected void onBeforeRender() {
		// The redirect is set before super.onBeforeRender, so the workspace page becomes the
		// response while the inherited render hooks still run.
		redirect();
		super.onBeforeRender();
	}

	private void redirect() {
		ReaderWorkspacePage redirect = new ReaderWorkspacePage(new WorkspaceName(getWorkspaceName()), new ContentId(
				getContentId()));
		redirect.setGenericParameter(getGenericParameter());
		redirect.storeResponseFrom(this);
		setResponsePage(redirect);
	}

	@Override
	public Component createDialogContent(String id) {
		// A bare label is enough here, since the response is replaced with the workspace page
		// before this content would be shown.
		return new Label(id);
	}
}
