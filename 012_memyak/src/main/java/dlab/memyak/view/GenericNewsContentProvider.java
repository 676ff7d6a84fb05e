package dlab.memyak.view;

import dlab.api.content.query.Scope;
import dlab.api.util.SortOrder;
import dlab.util.comparing.Ordering;

import java.io.Serializable;

/**
 * Content provider of the news: every document below the location, most recently changed first.
 *
 * @param <T> the type of the content
 */
public class GenericNewsContentProvider<T extends Serializable> extends ContentProvider<T> {

	private static final long serialVersionUID = 1L;

	public GenericNewsContentProvider(Class<T> contentClass) {
		super(contentClass);
		// Descendants rather than children, so documents anywhere below the location are listed.
		setDefaultContentScope(Scope.DESCENDANTS);
		// Sorts on the same modification property the content view panel defines, descending, so
		// the newest change comes first.
		setOrdering(new Ordering(GenericContentViewPanel.ORDER_BY_MODIFICATION_PROPERTY, SortOrder.DESCENDING));
	}
}
