/*
 * Read-only preview that renders the panel's text model through FormattedText with its edit flag
 * set to false.
 */
package dlab.web.text;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class TextPreviewPanel extends Panel {

	private static final long serialVersionUID = 1L;

	public TextPreviewPanel(String id, IModel<String> text) {
		super(id, text);
		init();
	}

	/**
	 * Casts the default model set in the constructor back to its String type.
	 */
	@SuppressWarnings("unchecked")
	public IModel<String> getModel() {
		return (IModel<String>) getDefaultModel();
	}

	private void init() {
		add(new FormattedText("formattedTextPreview", getModel(), false));
	}

}
