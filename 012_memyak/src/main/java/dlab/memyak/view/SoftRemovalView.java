package dlab.memyak.view;

import dlab.memyak.templating.View;

/**
 * The soft-removal view: the removed documents of a workspace, which can be restored from there.
 */
public class SoftRemovalView extends View {

	private static final long serialVersionUID = 1L;

	public SoftRemovalView() {
		// The sort index places this view after all other views.
		setSortIndex(1100);
	}

	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return SoftRemovalContentViewPanel.class;
	}
}
