/*
 * Generic content list panel that also shows the outline column and sorts ascending by the outline
 * property.
 */
package dlab.memyak.workspace.reader;

import dlab.api.util.SortOrder;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.util.comparing.Ordering;

public class ReaderContentViewPanel extends GenericContentViewPanel {
	private static final long serialVersionUID = 1L;

	public ReaderContentViewPanel(String id) {
		super(id);
		// Adds to the inherited visible columns instead of replacing them, unlike ReaderViewPanel,
		// which sets a fixed pair.
		getColumnsVisible().add(Columns.OUTLINE);
		setOrdering(new Ordering("outline", SortOrder.ASCENDING)); //$NON-NLS-1$
	}
}
