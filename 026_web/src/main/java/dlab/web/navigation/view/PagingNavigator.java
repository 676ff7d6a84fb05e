package dlab.web.navigation.view;

import org.apache.wicket.ajax.markup.html.navigation.paging.AjaxPagingNavigator;
import org.apache.wicket.markup.html.navigation.paging.IPageable;

/**
 * Ajax paging navigator of the views; subclasses decide in onAjaxEvent what to re-render.
 */
public class PagingNavigator extends AjaxPagingNavigator {
	private static final long serialVersionUID = 1L;

	/**
	 * @param id Wicket identifier
	 * @param pageable the pageable component to navigate
	 */
	public PagingNavigator(final String id, final IPageable pageable) {
		// This only passes its arguments on; re-rendering is decided in onAjaxEvent.
		super(id, pageable);
	}
}
