/*
 * Edit page for reader documents, returned by ReaderDocumentTemplate.getEditClass. It binds the
 * editor back to ReaderDocumentTemplate and fills the dialog with the editing panel that carries
 * the outline field.
 */
package dlab.memyak.workspace.reader;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * The ReaderEditableDocumentPage is a GenericDocumentEditablePage with a ReaderDocumentContentEditablePanel for content manipulation.
 */
public class ReaderEditableDocumentPage extends GenericDocumentEditablePage {
	private static final long serialVersionUID = 1L;

	public ReaderEditableDocumentPage(IWorkspaceName workspaceName, IContentId contentId,
			IContentPath contentPath) {
		super(workspaceName, contentId, contentPath);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Panel createDialogContent(String id) {
		// The raw IModel cast passes the page's model to a panel that expects
		// IModel<GenericTaggingAttachmentContent>, so the page's model object must be that content
		// type.
		return new ReaderDocumentContentEditablePanel(id, (IModel) getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<GenericTaggingAttachmentContent>> getDocumentTemplateClass() {
		// Pointing back at ReaderDocumentTemplate keeps that template's display and edit choices
		// in force for this page.
		return ReaderDocumentTemplate.class;
	}
}
