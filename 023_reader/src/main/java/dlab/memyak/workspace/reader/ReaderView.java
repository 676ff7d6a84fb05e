/*
 * Default view of reader workspaces. Its panel is ReaderViewPanel, which lists published documents
 * and opens them in place.
 */
package dlab.memyak.workspace.reader;

import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.ViewPanel;

public class ReaderView extends GenericContentView {
	private static final long serialVersionUID = 1L;

	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return ReaderViewPanel.class;
	}
}
