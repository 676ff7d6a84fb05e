package dlab.web.link;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Component that represents an anchor in a HTML page (internal website link).
 * 
 */
public class Anchor extends AbstractLink {
	private static final long serialVersionUID = 1L;

	private IModel<String> anchor;

	/**
	 * Creates an anchor component with
	 * 
	 * @param id
	 *            id of anchor element
	 * @param anchor
	 *            (internal) link of anchor
	 */
	public Anchor(final String id, final IModel<String> anchor) {
		super(id);
		this.anchor = anchor;
	}

	/**
	 * Creates an anchor component with
	 * 
	 * @param id
	 *            id of anchor element
	 * @param anchor
	 *            (internal) link of anchor
	 */
	public Anchor(final String id, final String anchor) {
		super(id);
		this.anchor = new Model<String>(anchor);
	}

	/**
	 * Gets anchor target.
	 * 
	 * @return anchor target.
	 */
	private String getAnchor() {
		// A null model results in a null name value.
		return anchor != null ? anchor.getObject() : null;
	}

	/**
	 * Render tag.
	 * 
	 * @see org.apache.wicket.MarkupContainer#onComponentTag(org.apache.wicket.markup.ComponentTag)
	 */
	@Override
	protected void onComponentTag(final ComponentTag tag) {
		super.onComponentTag(tag);

		// This is checked on every render. Any tag other than <a> fails the request with a
		// RuntimeException.
		if (tag.getName().equalsIgnoreCase("a")) {
			// write anchor name attribute
			tag.getAttributes().put("name", getAnchor());
		} else {
			throw new RuntimeException("The anchor component can only be used with anchor (<a>) tags.");
		}
	}
}
