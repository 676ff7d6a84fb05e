/*
 * A submit link that opens an EditableTextPage for a text model, handing it the current page and a
 * title. Both constructors go through init, which rejects a null text, sets label and access key,
 * and turns off default form processing. Because of that, submitting does not push form input into
 * models, so a caller that needs the typed value must process it first.
 */
package dlab.web.text;

import dlab.web.actions.SubmitActionLink;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class FormattedTextSubmitActionLink extends SubmitActionLink {

	private static final long serialVersionUID = 1L;

	private IModel<String> text;

	private IModel<String> editorPageTitle;

	public FormattedTextSubmitActionLink(IModel<String> text, IModel<String> editorPageTitle) {
		super();
		init(text, editorPageTitle);
	}

	public FormattedTextSubmitActionLink(String id, IModel<String> text,
			IModel<String> editorPageTitle) {
		super(id);
		init(text, editorPageTitle);
	}

	public Behavior createEditorBehavior() {
		return null;
	}

	private void init(IModel<String> text, IModel<String> editorPageTitle) {
		if (text == null) {
			throw new IllegalArgumentException("Text must not be null");
		}
		this.text = text;
		this.editorPageTitle = editorPageTitle;
		setLabel(new StringResourceModel("textEditorLinkLabel", this, null));
		setAccessKey(getNavigationConfig().getAccessKeyTextArea());
		getLink().setDefaultFormProcessing(false);
	}

	@Override
	public void onSubmit() {
		EditableTextPage page = new EditableTextPage(text, getPage()) {

			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior() {
				// Lets subclasses of this link decide the editor behavior of the page it opens.
				return FormattedTextSubmitActionLink.this.createEditorBehavior();
			}

		};
		// Without a given title, the resource text defaultEditorTitle serves as both dialog and
		// page title.
		if (editorPageTitle == null) {
			IModel<String> defaultTitle = (IModel<String>) new StringResourceModel("defaultEditorTitle",
					this, null);

			page.setDialogTitle(defaultTitle);
			page.setPageTitle(defaultTitle);
		} else {
			page.setDialogTitle(editorPageTitle);
			page.setPageTitle(editorPageTitle);
		}
		setResponsePage(page);
	}

}
