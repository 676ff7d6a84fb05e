package dlab.web.navigation;

import dlab.web.actions.list.ActionPanel;

/**
 * The main navigation bar of a page: a panel of actions.
 */
public class AlphaNavigation extends ActionPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * @param id Wicket identifier
	 */
	public AlphaNavigation(final String id) {
		// This only passes the identifier on; the type marks the main bar.
		super(id);
	}
}
