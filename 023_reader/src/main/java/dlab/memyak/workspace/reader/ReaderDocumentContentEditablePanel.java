/*
 * Editing panel for reader documents: the generic content editor plus an outline text field with a
 * hint and a label bound to it.
 */
package dlab.memyak.workspace.reader;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.generic.GenericDocumentContentEditablePanel;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class ReaderDocumentContentEditablePanel extends GenericDocumentContentEditablePanel {
	private static final long serialVersionUID = 1L;

	public ReaderDocumentContentEditablePanel(
			String id,
			IModel<GenericTaggingAttachmentContent> model) {
		super(id, model);
		init();
	}

	/**
	 * The ids "outline" and "outlineLabel" must match this panel's markup. The TextField gets no
	 * model of its own here.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void init() {
		TextField outline = new TextField("outline"); //$NON-NLS-1$
		add(outline);
		outline.add(new Hint(new StringResourceModel("outlineHint", this, null))); //$NON-NLS-1$

		// SmartLabel receives the field, which binds the label to that input. Its text comes from
		// the outlineLabel resource key.
		SmartLabel outlineLabel = new SmartLabel(
				"outlineLabel", //$NON-NLS-1$
				new StringResourceModel("outlineLabel", this, null), //$NON-NLS-1$
				outline);
		add(outlineLabel);

	}

}
