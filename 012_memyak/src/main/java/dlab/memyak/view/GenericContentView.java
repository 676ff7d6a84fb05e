package dlab.memyak.view;

import dlab.memyak.templating.View;

/**
 * The content view: the documents of a workspace as a list along its structure.
 */
public class GenericContentView extends View {

	private static final long serialVersionUID = 1L;

	public GenericContentView() {
		// The sort index places this view first among the views of a workspace.
		setSortIndex(100);
	}

	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		// The news and soft-removal panels extend this panel class, so changes to it reach those
		// views too.
		return GenericContentViewPanel.class;
	}
}
