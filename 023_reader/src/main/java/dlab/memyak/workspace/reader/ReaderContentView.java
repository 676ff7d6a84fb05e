/*
 * Content view whose panel is ReaderContentViewPanel, the generic content list with an outline
 * column added.
 */
package dlab.memyak.workspace.reader;

import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.ViewPanel;

public class ReaderContentView extends GenericContentView {
	private static final long serialVersionUID = 1L;

	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return ReaderContentViewPanel.class;
	}
}
