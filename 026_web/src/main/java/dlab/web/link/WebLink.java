package dlab.web.link;

import dlab.util.text.StringUtils;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Component for internet links (URLs) that opens the URL in a new (blank) page. If no label is explicitely provided for
 * the link, the URL itself is used as a label with removed protocol specification.<br>
 * <br>
 * The following lines are examples for usages:
 * 
 * <pre>
 * new WebLink(&quot;id&quot;, &quot;http://www.host.example/abc/journalismus&quot;)
 * creates link with label <b>www.host.example/abc/journalismus</b>
 * </pre>
 * 
 * <pre>
 * new WebLink(&quot;id&quot;, &quot;http://www.host.example/abc/journalismus&quot;, &quot;ABC-Journalismus&quot;)
 * creates link with label <b>ABC-Journalismus</b>
 * </pre>
 * 
 */
public class WebLink extends ExternalLink {
	private static final long serialVersionUID = 1L;

	/**
	 * Create link to external url with standard page label (e.g. without "http://" or "https://").
	 * 
	 * @param id
	 * @param url
	 */
	public WebLink(final String id, final IModel<String> url) {
		// The label is computed from the URL model on each render, so it follows changes to the
		// URL.
		super(id, url, new Model<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				return StringUtils.removeProtocol(url.getObject());
			}
		});
	}

	/**
	 * Create link to external url with standard page label (e.g. without "http://" or "https://").
	 * 
	 * @param id
	 * @param url
	 * @param label
	 */
	public WebLink(final String id, final IModel<String> url, final IModel<String> label) {
		// The fallback is chosen once, at construction. A label model that later returns null is
		// still used.
		super(id, url, label != null && label.getObject() != null ? label : new Model<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				return StringUtils.removeProtocol(url.getObject());
			}
		});
	}

	/**
	 * Create link to external url with standard page label (e.g. without "http://" or "https://").
	 * 
	 * @param id
	 * @param url
	 */
	public WebLink(final String id, final String url) {
		// The label is computed once here, so it does not follow later changes to the URL.
		super(id, url, StringUtils.removeProtocol(url));
	}

	/**
	 * Create link to external url.
	 * 
	 * @param id
	 * @param url
	 * @param label
	 */
	public WebLink(final String id, final String url, final String label) {
		super(id, url, label != null ? label : StringUtils.removeProtocol(url));
	}

	/**
	 * Get url model.
	 * 
	 * @return url model.
	 */
	public IModel<String> getUrl() {
		return (IModel<String>) getDefaultModel();
	}

	/**
	 * Get url string.
	 * 
	 * @return url string.
	 */
	public String getUrlString() {
		return getDefaultModelObjectAsString();
	}

	/**
	 * Write <code>target='_blank'</code> attribute.
	 * 
	 * @param tag
	 */
	@Override
	public void onComponentTag(final ComponentTag tag) {
		super.onComponentTag(tag);

		// This is set on every render, so the link always opens in a new window or tab.
		tag.getAttributes().put("target", "_blank");
		tag.getAttributes().put("title",
				new StringResourceModel("webLinkOpen", this, new Model<WebLink>(this)).getString());
		// This is set after super.onComponentTag, so the href is always the current model string.
		tag.getAttributes().put("href", getDefaultModelObjectAsString());
	}
}
