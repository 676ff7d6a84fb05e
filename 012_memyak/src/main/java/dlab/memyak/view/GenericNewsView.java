package dlab.memyak.view;

import dlab.memyak.templating.View;

/**
 * The news view: the documents of a workspace, most recently changed first.
 */
public class GenericNewsView extends View {

	private static final long serialVersionUID = 1L;

	public GenericNewsView() {
		// The sort index places this view after the content view.
		setSortIndex(300);
	}

	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		// The news panel is the content panel with a different content provider.
		return GenericNewsViewPanel.class;
	}
}
