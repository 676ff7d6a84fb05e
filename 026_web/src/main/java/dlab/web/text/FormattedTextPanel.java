/*
 * Shows a text either as rendered formatted text with an edit button or, in edit mode, as an
 * inline text area with a link that opens a full editor page. The constructor picks one of the two
 * component sets once, and ids the chosen mode does not use get hidden containers. Submitting the
 * edit link copies the typed text into the model and sets a flag, which onConfigure turns into a
 * Focus behavior on the text area.
 */
package dlab.web.text;

import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Ein Panel zum Bearbeiten von formatierten Texten inline.
 */
public class FormattedTextPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the edit-mode link's submit and cleared in onConfigure, so the focus behavior is
	 * added once per submit.
	 */
	private boolean focus;

	/**
	 * Null outside edit mode; onConfigure touches it only when focus is set, and only edit mode
	 * can set focus.
	 */
	private TextArea<String> textArea;

	public FormattedTextPanel(String id, IModel<String> text, IModel<String> titleModel, boolean editMode) {
		super(id);
		if (editMode) {
			add(textArea = new TextArea<String>("formattedTextArea", text));
			textArea.add(new ExpandingTextAreaBehavior());
			Behavior editorBehavior = createEditorBehavior();
			if (editorBehavior != null) {
				textArea.add(editorBehavior);
			}

			add(new FormattedTextSubmitActionLink("editTextAction", text, titleModel) {

				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit() {
					// The link turns off default form processing, so without this call the typed
					// text would not reach the model before the editor page reads it.
					FormattedTextPanel.this.textArea.processInput();
					FormattedTextPanel.this.focus = true;
					super.onSubmit();
				}

				@Override
				public Behavior createEditorBehavior() {
					// Forwards the panel's hook so the editor page gets the same behavior as the
					// inline text area.
					return FormattedTextPanel.this.createEditorBehavior();
				}
			});

			WebMarkupContainer container = new WebMarkupContainer("formattedText");
			// Edit mode shows the text area instead of the formatted view, so this id is kept
			// hidden.
			container.setVisibilityAllowed(false);
			add(container);
		} else {
			FormattedTextActionButton editTextAction = new FormattedTextActionButton("editTextAction", text,
					titleModel);
			editTextAction.add(new AttributeModifier("style", "padding-top:1em; margin-bottom:1em;"));
			add(editTextAction);

			add(new FormattedText("formattedText", text, editMode));

			WebMarkupContainer textArea = new WebMarkupContainer("formattedTextArea");
			textArea.setVisibilityAllowed(false);
			add(textArea);
			WebMarkupContainer topBoundary = new WebMarkupContainer("topBoundary");
			topBoundary.setVisibilityAllowed(false);
			add(topBoundary);
			WebMarkupContainer bottomBoundary = new WebMarkupContainer("bottomBoundary");
			bottomBoundary.setVisibilityAllowed(false);
			add(bottomBoundary);
		}
	}

	/**
	 * Hook for subclasses. Null means the text area gets no extra behavior.
	 */
	public Behavior createEditorBehavior() {
		return null;
	}

	public TextArea<String> getTextArea() {
		return textArea;
	}

	@Override
	protected void onConfigure() {
		if (focus) {
			textArea.add(new Focus(true));
			focus = false;
		}
		super.onConfigure();
	}

}
