/*
 * An insertion-ordered map from attribute name to SortOrder, built by chaining attribute calls.
 * Each name must be non-empty, and re-adding a name replaces its order but keeps its original
 * position.
 */
package dlab.util.comparing;

import dlab.api.util.SortOrder;
import dlab.util.arg.Arg;

import java.util.LinkedHashMap;

public class Ordering extends LinkedHashMap<String, SortOrder> {

	private static final long serialVersionUID = 1L;


	public Ordering(String attribute, SortOrder order) {
		attribute(attribute, order);
	}


	public Ordering(String attribute) {
		attribute(attribute);
	}


	/**
	 * The array itself must be non-null, and each name gets ascending order.
	 */
	public Ordering(String... attributes) {
		Arg.notNull(attributes, "attributes");

		for (String attributeName : attributes) {
			attribute(attributeName);
		}
	}


	public Ordering attribute(String attribute, SortOrder order) {
		Arg.notEmpty(attribute, "attribute");
		Arg.notNull(order, "order");

		put(attribute, order);
		return this;
	}


	public Ordering attribute(String attribute) {
		Arg.notEmpty(attribute, "attribute");

		put(attribute, SortOrder.ASCENDING);
		return this;
	}

}
