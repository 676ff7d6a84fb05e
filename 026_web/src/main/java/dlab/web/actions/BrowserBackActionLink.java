/*
 * Link that steps back in the browser history on the client, with label and access key from the
 * navigation configuration.
 */
package dlab.web.actions;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.AbstractLink;

public class BrowserBackActionLink extends AbstractActionLink {
	private static final long serialVersionUID = 1L;

	public BrowserBackActionLink() {
		setLabel(getNavigationConfig().getLabelBack());
		setAccessKey(getNavigationConfig().getAccessKeyBack());
	}

	public BrowserBackActionLink(String id) {
		super(id);
		setLabel(getNavigationConfig().getLabelBack());
		setAccessKey(getNavigationConfig().getAccessKeyBack());
	}

	@Override
	public AbstractLink createLink(String id) {
		return new AbstractLink(id) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				// Because the href runs history.back() in the browser and no onClick exists,
				// clicking sends no request to the server.
				tag.put("href", "javascript:history.back();");
				super.onComponentTag(tag);
			}
		};
	}
}
