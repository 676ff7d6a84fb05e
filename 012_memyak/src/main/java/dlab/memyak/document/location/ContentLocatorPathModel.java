/*
 * Builds a display title from the locator's workspace name followed by its content path, spacing
 * out every slash like a breadcrumb.
 */
package dlab.memyak.document.location;

import dlab.api.content.ocm.IDirectAccessInfo;

import org.apache.wicket.model.Model;

public class ContentLocatorPathModel extends Model<String> {
    private static final long serialVersionUID = 1L;

    private IDirectAccessInfo locator;

    public ContentLocatorPathModel(IDirectAccessInfo locator) {
	this.locator = locator;
    }

    @Override
    public String getObject() {
	StringBuilder _title = new StringBuilder();
	_title.append(new WorkspaceNameModel(locator).getObject());
	if (locator.getContentPath() != null && !locator.getContentPath().equalsIgnoreCase("/"))
	    _title.append(locator.getContentPath());
	// Workspace "ws" with path "/a/b" becomes "ws/a/b" and then "ws / a / b"; a null or root path
	// leaves just "ws".
	return _title.toString().replaceAll("/", " / ");
    }
}
