/*
 * Builds an expandable action that shows the URLs of one workspace: the workspace URL, a URL for
 * the page's active view, and RSS and iCal feed URLs. Each URL sits in its own wrapper that gets
 * an Expandable behavior, with a text area and, for the feeds, an external link. Every constructor
 * calls init once to wire all components. The URL values come from models whose getObject
 * recomputes from the workspace name model and, for the view URL, from the enclosing page's
 * workspace context at the moment they are read. The expander link owns the label and access key,
 * and onConfigure decides before each render whether the view URL section may show.
 */
package dlab.memyak.url;

import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.web.page.IResponsivePage;
import dlab.memyak.feeds.RssResource;
import dlab.memyak.ical.ICalResource;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.content.ContentLocator;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;
import dlab.web.feeds.FeedResource;
import dlab.web.ical.ICalFeedResource;
import dlab.web.url.UrlBehavior;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class AllWorkspaceUrlActionLink extends AbstractAction {

	private class HideUrlsLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getString("hideUrlLabel");
		}

	}

	/**
	 * Recomputes the iCal feed URL on every read, so a changed workspace name shows up at the next
	 * render; the link and the text area each get their own instance.
	 */
	private class ICalUrlModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getICalUrl();
		}

	}

	private class RssUrlModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getRssUrl();
		}

	}

	private class ShowUrlsLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getString("showUrlsLabel");
		}

	}

	/**
	 * Exposes getWidth as a model for subclasses; the value is recomputed from the current URL
	 * lengths on every read.
	 */
	protected class WidthModel extends Model<Integer> {

		private static final long serialVersionUID = 1L;

		@Override
		public Integer getObject() {
			return getWidth();
		}
	}

	private static final long serialVersionUID = 1L;

	private TextArea<String> iCalUrl;
	private ExternalLink iCalLink;
	private WebMarkupContainer iCalUrlWrapper;
	private TextArea<String> rssUrl;
	private ExternalLink rssLink;
	private WebMarkupContainer rssUrlWrapper;
	private AjaxExpanderActionLink urlExpanderLink;

	/**
	 * Source of the workspace name for every URL here; it is read again each time a URL is built,
	 * never cached.
	 */
	private IModel<String> workspaceName;

	private TextArea<String> workspaceUrl;
	private Label workspaceUrlLabel;
	private WebMarkupContainer workspaceUrlWrapper;

	private TextArea<String> viewUrl;
	private Label viewUrlLabel;
	private WebMarkupContainer viewUrlWrapper;

	/**
	 * Rejects a null name model up front, since getWorkspaceName and every URL model dereference
	 * it.
	 */
	public AllWorkspaceUrlActionLink(final IModel<String> workspaceName) {
		super();
		if (workspaceName == null) {
			throw new IllegalArgumentException("Workspace name must not be null");
		}

		this.workspaceName = workspaceName;
		init();
	}

	/**
	 * Wraps the plain name in a fixed Model, so all URLs keep using this name.
	 */
	public AllWorkspaceUrlActionLink(final String workspaceName) {
		super();
		this.workspaceName = new Model<String>(workspaceName);
		init();
	}

	public AllWorkspaceUrlActionLink(final String id, final IModel<String> workspaceName) {
		super(id);
		this.workspaceName = workspaceName;
		init();
	}

	public AllWorkspaceUrlActionLink(final String id, final String workspaceName) {
		super(id);
		this.workspaceName = new Model<String>(workspaceName);
		init();
	}

	/**
	 * Delegates to the expander link, which exists only because every constructor runs init before
	 * returning.
	 */
	public char getAccessKey() {
		return urlExpanderLink.getAccessKey();
	}

	/**
	 * Returns the active view's content path when the page is a workspace page, and null
	 * otherwise; getCurrentPage, getItemsPerPage, getQuery and getScope follow the same pattern.
	 */
	private String getContentPath() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			return ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewContentPath();
		} else {
			return null;
		}
	}

	/**
	 * Anonymous model that calls getContentPath on each read, so ViewUrlModel sees the page state
	 * at render time instead of a value captured during init.
	 */
	private IModel<String> getContentPathModel() {
		return new Model<String>() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				return getContentPath();
			}

		};
	}

	private Integer getCurrentPage() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			return ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewPage();
		} else {
			return null;
		}
	}

	/**
	 * Prefers the workspace context's generic parameter; if that is null or the page is not a
	 * workspace page, falls back to a responsive page's own parameter, else null. An empty string
	 * from the context is returned as is, not treated as missing.
	 */
	private String getGenericParameter() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			String _generic = ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewGenericParameter();
			if (_generic != null) {
				return _generic;
			}
		}
		if (_page instanceof IResponsivePage) {
			return ((IResponsivePage) _page).getGenericParameter();
		} else {
			return null;
		}
	}

	private IModel<String> getGenericParameterModel() {
		return new Model<String>() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				return getGenericParameter();
			}

		};
	}

	/**
	 * Built from a ContentLocator created from the workspace name alone, so the URL carries no
	 * content path.
	 */
	private String getICalUrl() {
		return ICalFeedResource.getICalUrl(ICalResource.INSTANCE, new ContentLocator(getWorkspaceName()));
	}

	private Integer getItemsPerPage() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			return ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewItemsPerPage();
		} else {
			return null;
		}
	}

	private IModel<Integer> getItemsPerPageModel() {
		return new Model<Integer>() {

			private static final long serialVersionUID = 1L;

			@Override
			public Integer getObject() {
				return getItemsPerPage();
			}

		};
	}

	public IModel<String> getLabel() {
		return urlExpanderLink.getLabel();
	}

	/**
	 * Longest of the workspace, RSS and iCal URLs; the view URL is not included, and each call
	 * rebuilds all three strings.
	 */
	private int getMaxUrlLength() {
		int _workspace = getWorkspaceUrl().length();
		int _rss = getRssUrl().length();
		int _ical = getICalUrl().length();
		return Math.max(Math.max(_workspace, _rss), _ical);
	}

	private IModel<Integer> getPageModel() {
		return new Model<Integer>() {

			private static final long serialVersionUID = 1L;

			@Override
			public Integer getObject() {
				return getCurrentPage();
			}

		};
	}

	private String getQuery() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			return ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewQuery();
		} else {
			return null;
		}
	}

	private IModel<String> getQueryModel() {
		return new Model<String>() {

			private static final long serialVersionUID = 1L;

			@Override
			public String getObject() {
				return getQuery();
			}

		};
	}

	private String getRssUrl() {
		return FeedResource.getFeedUrl(RssResource.INSTANCE, new ContentLocator(getWorkspaceName()));
	}

	private Scope getScope() {
		Page _page = getPage();
		if (_page instanceof IWorkspacePage) {
			return ((IWorkspacePage) _page).getWorkspaceContext().getActiveViewScope();
		} else {
			return null;
		}
	}

	private IModel<Scope> getScopeModel() {
		return new Model<Scope>() {

			private static final long serialVersionUID = 1L;

			@Override
			public Scope getObject() {
				return getScope();
			}

		};
	}

	/**
	 * Returns the active view, but null when it has the same class as the default view, so
	 * ViewUrlModel then receives no view; classes are compared by canonical name, so two instances
	 * of one view class count as the same.
	 */
	private IView getView() {
		Page _page = getPage();
		IView _activeView = null;
		if (_page instanceof IWorkspacePage) {
			_activeView = ((IWorkspacePage) _page).getWorkspaceContext().getActiveView();
			IView _defaultView = ((IWorkspacePage) _page).getWorkspaceContext().getDefaultView();
			if (_activeView != null && _defaultView != null) {
				if (_activeView.getClass().getCanonicalName().equals(_defaultView.getClass().getCanonicalName())) {
					_activeView = null;
				}
			}
		}
		return _activeView;
	}

	private IModel<IView> getViewModel() {
		return new Model<IView>() {

			private static final long serialVersionUID = 1L;

			@Override
			public IView getObject() {
				return getView();
			}

		};
	}

	/**
	 * Half the longest URL plus 5, but at least 15: a 60-character URL gives 35, while a
	 * 16-character one gives 13, which is raised to 15.
	 */
	private int getWidth() {
		return Math.max(15, (getMaxUrlLength() / 2) + 5);
	}

	private String getWorkspaceName() {
		return workspaceName.getObject();
	}

	/**
	 * Builds a throwaway WorkspaceUrlModel only to read its string, with the same false flag as in
	 * init so the length matches the displayed workspace URL.
	 */
	private String getWorkspaceUrl() {
		return new WorkspaceUrlModel(getWorkspaceName(), false).getObject();
	}

	private void init() {

		add(new AjaxTargetEventSink());
		add(new ExpandableScope());

		// show/hide workspace url
		add(urlExpanderLink = new AjaxExpanderActionLink("urlExpanderLink"));
		urlExpanderLink.setExpandableLabel(new ShowUrlsLabelModel());
		urlExpanderLink.setCollapsableLabel(new StringResourceModel("hideUrlsLabel", this, null));
		urlExpanderLink.setAccessKey(new HideUrlsLabelModel());

		// workspace url
		workspaceUrlWrapper = new WebMarkupContainer("workspaceUrlWrapper");
		workspaceUrlWrapper.add(new Expandable());
		add(workspaceUrlWrapper);
		workspaceUrlWrapper.add(workspaceUrlLabel = new Label("workspaceUrlLabel", new StringResourceModel(
			"workspaceUrlLabel", this, null)));
		workspaceUrlWrapper.add(workspaceUrl = new TextArea<String>("workspaceUrl", new WorkspaceUrlModel(
			workspaceName, false)));
		// A placeholder tag keeps a hidden component's element in the markup, so an Ajax update
		// can make it visible again.
		workspaceUrlLabel.setOutputMarkupPlaceholderTag(true);
		workspaceUrl.add(new UrlBehavior());

		// view url
		viewUrlWrapper = new WebMarkupContainer("viewUrlWrapper");
		viewUrlWrapper.add(new Expandable());
		add(viewUrlWrapper);
		viewUrlWrapper.add(viewUrlLabel =
			new Label("viewUrlLabel", new StringResourceModel("viewUrlLabel", this, null)));
		// The view URL is the only one fed from the page's active view state; each of the seven
		// helper models defers its page lookup until it is read.
		viewUrlWrapper.add(viewUrl = new TextArea<String>("viewUrl", new ViewUrlModel(workspaceName, getViewModel(),
			getContentPathModel(), getScopeModel(), getPageModel(), getItemsPerPageModel(), getQueryModel(),
			getGenericParameterModel(), false)));
		viewUrlLabel.setOutputMarkupPlaceholderTag(true);
		viewUrl.setOutputMarkupPlaceholderTag(true);
		viewUrl.add(new UrlBehavior());

		// rss url
		rssUrlWrapper = new WebMarkupContainer("rssUrlWrapper");
		rssUrlWrapper.add(new Expandable());
		add(rssUrlWrapper);
		// The RSS link and its text area each get their own RssUrlModel, both recomputing the same
		// URL.
		rssLink = new ExternalLink("rssLink", new RssUrlModel(), new StringResourceModel("rssUrlLabel", this, null));
		rssLink.setOutputMarkupPlaceholderTag(true);
		rssUrlWrapper.add(rssLink);
		rssUrlWrapper.add(rssUrl = new TextArea<String>("rssUrl", new RssUrlModel()));
		rssUrl.add(new UrlBehavior());

		// ical url
		iCalUrlWrapper = new WebMarkupContainer("iCalUrlWrapper");
		iCalUrlWrapper.add(new Expandable());
		add(iCalUrlWrapper);
		iCalLink =
			new ExternalLink("iCalLink", new ICalUrlModel(), new StringResourceModel("iCalUrlLabel", this, null));
		iCalLink.setOutputMarkupPlaceholderTag(true);
		iCalUrlWrapper.add(iCalLink);
		iCalUrlWrapper.add(iCalUrl = new TextArea<String>("iCalUrl", new ICalUrlModel()));
		iCalUrl.add(new UrlBehavior());
	}

	@Override
	protected void onConfigure() {
		// When the view URL equals the workspace URL, the view section is never allowed to show;
		// otherwise it may show only while the expander is expanded. Visibility is set before
		// super.onConfigure runs.
		if (StringUtils.isEqual(viewUrl.getModelObject(), workspaceUrl.getModelObject())) {
			viewUrlWrapper.setVisibilityAllowed(false);
		} else {
			viewUrlWrapper.setVisibilityAllowed(urlExpanderLink.isExpanded());
		}
		super.onConfigure();
	}

	/**
	 * The three setAccessKey overloads and both setLabel overrides forward to the expander link,
	 * so key and label belong to the link that toggles the sections.
	 */
	public void setAccessKey(final char accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	public void setAccessKey(final IModel<String> accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	public void setAccessKey(final String accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setLabel(final IModel<String> actionLabel) {
		urlExpanderLink.setLabel(actionLabel);
	}

	@Override
	public void setLabel(final String actionLabel) {
		urlExpanderLink.setLabel(actionLabel);
	}
}
