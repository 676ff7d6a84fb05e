/*
 * A plain ArrayList of ITextFormatter with the two usual constructors; it adds no behaviour of its
 * own.
 */
package dlab.web.text.formatters;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Defines a list of text formatters.
 *
 */
public class TextFormatterList extends ArrayList<ITextFormatter> {

	private static final long serialVersionUID = 1L;

	public TextFormatterList() {
		super();
	}

	public TextFormatterList(final Collection<ITextFormatter> collection) {
		super(collection);
	}

}
