package dlab.memyak.view;

import dlab.memyak.document.data.GenericContent;

/**
 * Panel of the news view: the documents of the workspace, most recently changed first.
 */
public class GenericNewsViewPanel extends GenericContentViewPanel {

	private static final long serialVersionUID = 1L;

	public GenericNewsViewPanel(String id) {
		// Passing this provider is the only difference from the content view panel.
		super(id, new GenericNewsContentProvider<GenericContent>(GenericContent.class));
	}
}
