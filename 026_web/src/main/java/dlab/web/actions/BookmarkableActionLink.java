/*
 * Link to a bookmarkable page class with page parameters, so its URL can be bookmarked. The
 * constructors hand the base class a ready BookmarkablePageLink with the fixed id "actionLink",
 * and they keep the page class and parameters so createLink can build an equivalent link under any
 * other id. String constructors wrap label and access key in Model.
 */
package dlab.web.actions;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public class BookmarkableActionLink extends AbstractActionLink {
	private static final long serialVersionUID = 1L;
	/**
	 * These fields are assigned only after super returns, so they are still null while the base
	 * constructor runs; the link passed to super is built from the constructor arguments directly.
	 */
	private Class<? extends Page> pageClass;
	private PageParameters parameters;

	public BookmarkableActionLink(Class<? extends Page> pageClass, PageParameters parameters) {
		// The String casts select the String overload, so label and access key become Models
		// holding null.
		this(pageClass, parameters, (String)null, (String)null);
	}

	public BookmarkableActionLink(Class<? extends Page> pageClass, PageParameters parameters, IModel<String> actionLabel, IModel<String> accessKey) {
		// The prebuilt link always has the id "actionLink", whatever id this component itself has.
		super(actionLabel, accessKey, new BookmarkablePageLink<Object>("actionLink", pageClass, parameters));
		this.pageClass = pageClass;
		this.parameters = parameters;
	}

	public BookmarkableActionLink(Class<? extends Page> pageClass, PageParameters parameters, String actionLabel, String accessKey) {
		this(pageClass, parameters, new Model<>(actionLabel), new Model<>(accessKey));
	}

	public BookmarkableActionLink(String id, Class<? extends Page> pageClass, PageParameters parameters) {
		this(id, pageClass, parameters, (String)null, (String)null);
	}

	public BookmarkableActionLink(String id, Class<? extends Page> pageClass, PageParameters parameters, IModel<String> actionLabel, IModel<String> accessKey) {
		super(id, actionLabel, accessKey, new BookmarkablePageLink<Object>("actionLink", pageClass, parameters));
		this.pageClass = pageClass;
		this.parameters = parameters;
	}

	public BookmarkableActionLink(String id, Class<? extends Page> pageClass, PageParameters parameters, String actionLabel, String accessKey) {
		this(id, pageClass, parameters, new Model<>(actionLabel), new Model<>(accessKey));
	}

	@Override
	public BookmarkablePageLink<?> createLink(String id) {
		// Each call creates a new link from the stored page class and parameters, so it needs the
		// fields to be set already.
		return new BookmarkablePageLink<Object>(id, pageClass, parameters);
	}

	@Override
	public BookmarkablePageLink<?> getLink() {
		return (BookmarkablePageLink<?>)super.getLink();
	}
}
