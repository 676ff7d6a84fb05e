package dlab.web.text;

import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.actions.ActionButton;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Action button that opens a page for editing formatted text.
 */
public class FormattedTextActionButton extends ActionButton {

	private static final long serialVersionUID = 1L;

	private IModel<String> text;
	private IModel<String> editorPageTitle;

	/**
	 * Constructor.
	 * 
	 * @param text
	 *            model holding the text to edit
	 * @param editorPageTitle
	 */
	public FormattedTextActionButton(final IModel<String> text, final IModel<String> editorPageTitle) {
		init(text, editorPageTitle);
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            id
	 * @param text
	 *            model holding the text to edit
	 * @param editorPageTitle
	 */
	public FormattedTextActionButton(final String id, final IModel<String> text, final IModel<String> editorPageTitle) {
		super(id);
		init(text, editorPageTitle);
	}

	/**
	 * Initialization of button.
	 * 
	 * @param text
	 * @param editorPageTitle
	 */
	private void init(final IModel<String> text, final IModel<String> editorPageTitle) {
		// The text model is required because the editor page binds to it directly.
		Arg.notNull(text, "text");
		this.text = text;
		this.editorPageTitle = editorPageTitle;
		setLabel(new StringResourceModel("textEditorLinkLabel", FormattedTextActionButton.this, null));
		setAccessKey(getNavigationConfig().getAccessKeyTextArea());
		// Skipping form processing lets the editor open without validating or submitting the
		// surrounding form.
		getButton().setDefaultFormProcessing(false);
	}

	@Override
	public void onSubmit() {
		// The current page becomes the response page, so OK returns here and the editor takes its
		// content location from it.
		EditableTextPage _editorPage = new EditableTextPage(text, getPage());
		if (editorPageTitle == null) {
			// Falls back to the title resource that belongs to FormattedTextPanel, not to this
			// class.
			String _defaultTitle = PropertyResource.getString(FormattedTextPanel.class, getLocale(), "defaultEditorTitle");
			_editorPage.setDialogTitle(_defaultTitle);
			_editorPage.setPageTitle(_defaultTitle);
		} else {
			_editorPage.setDialogTitle(editorPageTitle);
			_editorPage.setPageTitle(editorPageTitle);
		}
		setResponsePage(_editorPage);
	}

}
