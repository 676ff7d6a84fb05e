/*
 * Wicket string model yielding the last segment of a locator's content path, recomputed from the
 * locator on each read.
 */
package dlab.memyak.document.location;

import dlab.api.content.ocm.IDirectAccessInfo;

import org.apache.wicket.model.Model;

public class ContentLocatorNodeModel extends Model<String> {

    private static final long serialVersionUID = 1L;

    private IDirectAccessInfo locator;

    public ContentLocatorNodeModel(IDirectAccessInfo locator) {
	this.locator = locator;
    }

    @Override
    public String getObject() {
	// Null, "/" and slash-free paths yield null; otherwise the text after the last slash, so
	// "/docs/a" gives "a" and "/docs/" gives an empty string.
	if (locator.getContentPath() == null)
	    return null;
	if (locator.getContentPath().equalsIgnoreCase("/"))
	    return null;
	if (!locator.getContentPath().contains("/"))
	    return null;
	return locator.getContentPath().substring(locator.getContentPath().lastIndexOf("/") + 1);
    }
}
