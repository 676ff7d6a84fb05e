/*
 * Builds the absolute URL of the workspace dispatcher as a Wicket string model, drawing its parts
 * either from a workspace context model or from separate models for workspace name, view, content
 * path, scope, paging, query and generic parameter. getObject always delegates to getUrl, which
 * builds a URL only when a non-empty workspace name resolves and otherwise returns the value
 * stored in the model itself. getPageParameters fills a ContentResourceLocator through private
 * resolvers that each pick a source. Content path and generic parameter prefer the context, while
 * paging, query, scope and view class prefer the explicit models. setResponsePage must be called
 * before the URL is read for the response page reference to be included.
 */
package dlab.memyak.url;

import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.content.ContentResourceLocator;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class ViewUrlModel extends Model<String> {

	private static final long serialVersionUID = 1L;

	private IModel<String> contentPath;
	private IModel<String> genericParameter;
	private IModel<Integer> itemsPerPage;
	private IModel<Integer> page;
	private IModel<String> query;
	private IModel<Scope> scope;
	private boolean useSessionId;
	private IModel<IView> view;
	/**
	 * Set only by the class-based constructor; when present it takes precedence over the view
	 * model and the context in getViewClassName.
	 */
	private Class<? extends IView> viewClass;
	private IModel<IWorkspaceContext> workspaceContext;
	private IModel<String> workspaceName;

	/**
	 * Plain reference rather than a model, so detach does not touch it; it is passed to the
	 * locator as the response page reference key.
	 */
	private Page responsePage;

	/**
	 * 
	 * @param workspaceContext - must not be null
	 * @param useSessionId
	 */
	public ViewUrlModel(IModel<IWorkspaceContext>workspaceContext, boolean useSessionId) {
		Arg.notNull(workspaceContext, "workspaceContext");

		this.workspaceContext = workspaceContext;

		this.useSessionId = useSessionId;
	}

	/**
	 * 
	 * @param workspaceName - must not be null
	 * @param view
	 * @param contentPath
	 * @param scope
	 * @param page
	 * @param itemsPerPage
	 * @param query
	 * @param genericParameter
	 */
	public ViewUrlModel(
			IModel<String> workspaceName,
			IModel<IView>view,
			IModel<String> contentPath,
			IModel<Scope> scope,
			IModel<Integer> page,
			IModel<Integer> itemsPerPage,
			IModel<String> query,
			IModel<String> genericParameter,
			boolean useSessionId) {

		Arg.notNull(workspaceName, "workspaceName");
		Arg.notNull(view, "view");
		Arg.notNull(contentPath, "contentPath");

		this.workspaceName = workspaceName;
		this.view = view;
		this.contentPath = contentPath;
		this.scope = scope;
		this.page = page;
		this.itemsPerPage = itemsPerPage;
		this.query = query;
		this.genericParameter = genericParameter;
		this.useSessionId = useSessionId;
	}

	/**
	 * 
	 * @param workspaceContext - must not be null
	 * @param useSessionId
	 */
	public ViewUrlModel(IWorkspaceContext workspaceContext, boolean useSessionId) {
		Arg.notNull(workspaceContext, "workspaceContext");

		// Wrapping the plain context in a Model lets getWorkspaceContext serve both context
		// constructors the same way.
		this.workspaceContext = new Model<IWorkspaceContext>(workspaceContext);

		this.useSessionId = useSessionId;
	}

	/**
	 * 
	 * @param workspaceName
	 * @param view
	 * @param contentPath
	 * @param scope
	 * @param page
	 * @param itemsPerPage
	 * @param query
	 * @param genericParameter
	 * @param useSessionId
	 */
	public ViewUrlModel(
			String workspaceName, 
			IView view,
			String contentPath,
			Scope scope,
			Integer page,
			Integer itemsPerPage,
			String query, 
			String genericParameter,
			boolean useSessionId) {
		Arg.notNull(workspaceName, "workspaceName");

		// Every argument is wrapped even when null, so these fields are non-null models that may
		// hold null objects; getViewScope and getGenericParameter therefore check the wrapped
		// object as well.
		this.workspaceName = new Model<String>(workspaceName);
		this.view = new Model<IView>(view);
		this.contentPath = new Model<String>(contentPath);
		this.scope = new Model<Scope>(scope);
		this.page = new Model<Integer>(page);
		this.itemsPerPage = new Model<Integer>(itemsPerPage);
		this.query = new Model<String>(query);
		this.genericParameter = new Model<String>(genericParameter);
		this.useSessionId = useSessionId;
	}

	/**
	 * 
	 * @param workspaceName
	 * @param viewClass
	 * @param contentPath
	 * @param scope
	 * @param page
	 * @param itemsPerPage
	 * @param query
	 * @param genericParameter
	 * @param useSessionId
	 */
	public ViewUrlModel(
			String workspaceName, 
			Class<? extends IView> viewClass,
			String contentPath,
			Scope scope,
			Integer page,
			Integer itemsPerPage,
			String query, 
			String genericParameter,
			boolean useSessionId) {
		Arg.notNull(workspaceName, "workspaceName");

		this.workspaceName = new Model<String>(workspaceName);
		// The view model stays null here, so getViewClassName reads only this class.
		this.viewClass = viewClass;
		this.contentPath = new Model<String>(contentPath);
		this.scope = new Model<Scope>(scope);
		this.page = new Model<Integer>(page);
		this.itemsPerPage = new Model<Integer>(itemsPerPage);
		this.query = new Model<String>(query);
		this.genericParameter = new Model<String>(genericParameter);
		this.useSessionId = useSessionId;
	}

	@Override
	public void detach() {
		// Wicket detaches only the model a component holds, not the models nested inside it, so
		// each inner model is detached here; the null checks are needed because every constructor
		// leaves a different set of fields unset.
		if (contentPath != null) {
			contentPath.detach();
		}
		if (genericParameter != null) {
			genericParameter.detach();
		}
		if (itemsPerPage != null) {
			itemsPerPage.detach();
		}
		if (page != null) {
			page.detach();
		}
		if (query != null) {
			query.detach();
		}
		if (scope != null) {
			scope.detach();
		}
		if (view != null) {
			view.detach();
		}
		if (workspaceContext != null) {
			workspaceContext.detach();
		}
		if (workspaceName != null) {
			workspaceName.detach();
		}

		super.detach();
	}

	private String resolveContentPath() {
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getActiveViewContentPath();
		}
		return contentPath.getObject();
	}

	private String getGenericParameter() {
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getActiveViewGenericParameter();
		}
		if (genericParameter != null && genericParameter.getObject() != null) {
			return genericParameter.getObject();
		}
		return null;
	}

	public String getUrl() {
		// A null or empty workspace name skips URL building and returns whatever was stored with
		// setObject.
		if (StringUtils.isNotEmpty(resolveWorkspaceName())) {
			return DatenlaborApplication.get().getAbsoluteUrl(
					WorkspaceDispatcher.class,
					getPageParameters(),
					useSessionId);
		}
		return super.getObject();
	}

	public ContentLocator getPageParameters() {
		if (StringUtils.isNotEmpty(resolveWorkspaceName())) {
			ContentResourceLocator contentLocator = new ContentResourceLocator(resolveWorkspaceName());
			// The root path "/" is left out, so only non-root content adds a path to the URL.
			if (StringUtils.isDifferent("/", resolveContentPath())) {
				contentLocator.setContentPath(resolveContentPath());
			}
			// The view class name is written when the context's default view class differs from
			// the resolved view class, or when there is no context at all; with a context but no
			// default view, no view class is written.
			if (getWorkspaceContext() != null && getWorkspaceContext().getDefaultView() != null 
					&& StringUtils.isDifferent(
							getWorkspaceContext().getDefaultView().getClass().getCanonicalName(), 
							getViewClassName())) {
				contentLocator.setViewClassName(getViewClassName());
			}
			else if (getWorkspaceContext() == null) {
				contentLocator.setViewClassName(getViewClassName());
			}
			contentLocator.setViewScope(getViewScope());
			Integer pageNumber = getViewPage();
			// Null and page 0 are both omitted, so the first page produces no page parameter.
			if (pageNumber != null && pageNumber != 0) {
				contentLocator.setViewPage(pageNumber);
			}
			Integer itemsPerPageValue = getViewItemsPerPage();
			// Items per page is written only when it differs from the session's repeating-view
			// entry count, which keeps the default out of the URL.
			if (itemsPerPageValue != null && itemsPerPageValue != DatenlaborSession.get().getEntriesInRepeatingView()) {
				contentLocator.setViewItemsPerPage(itemsPerPageValue);
			}
			// Query, response page and generic parameter are set unconditionally and may be null.
			contentLocator.setViewQuery(getViewQuery());
			contentLocator.setResponsePageReferenceKey(getResponsePage());
			contentLocator.setGenericParameter(getGenericParameter());

			return contentLocator;
		}
		return null;  	
	}

	private Page getResponsePage() {
		return responsePage;
	}

	private String getViewClassName() {
		if (viewClass != null) {
			return viewClass.getCanonicalName();
		}
		// Reached only when no view class was given; a view model holding null falls through to
		// the context.
		if (view != null && view.getObject() != null) {
			return view.getObject().getClass().getCanonicalName();
		}
		if (getWorkspaceContext() != null) {

			String activeViewClassName = null;
			String defaultViewClassName = null;

			if (getWorkspaceContext().getActiveView() != null) {
				activeViewClassName = getWorkspaceContext().getActiveView().getClass().getCanonicalName();
			}
			if (getWorkspaceContext().getDefaultView() != null) {
				defaultViewClassName = getWorkspaceContext().getDefaultView().getClass().getCanonicalName();
			}
			// When the active and default views share a class, null is returned so the URL names
			// no view; for example, with both views of class ListView, no view class is written.
			if (StringUtils.isNotEmpty(activeViewClassName) && StringUtils.isNotEmpty(defaultViewClassName) 
					&& activeViewClassName.equals(defaultViewClassName)) {
				return null;
			}
			return activeViewClassName;
		}
		return null;
	}

	private Integer getViewItemsPerPage() {
		// A non-null model takes precedence even when it holds null, so the context is then not
		// consulted; getViewPage and getViewQuery follow the same rule.
		if (itemsPerPage != null) {
			return itemsPerPage.getObject();
		}
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getActiveViewItemsPerPage();
		}
		return null;
	}

	private Integer getViewPage() {
		if (page != null) {
			return page.getObject();
		}
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getActiveViewPage();
		}
		return null;
	}

	private String getViewQuery() {
		if (query != null) {
			return query.getObject();
		}
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getActiveViewQuery();
		}
		return null;
	}

	private String getViewScope() {
		// Returns the enum constant's name, which is the form the locator stores.
		if (scope != null && scope.getObject() != null) {
			return scope.getObject().name();
		}
		if (getWorkspaceContext() != null && getWorkspaceContext().getActiveViewScope() != null) {
			return getWorkspaceContext().getActiveViewScope().name();
		}
		return null;
	}

	private IWorkspaceContext getWorkspaceContext() {
		return workspaceContext != null ? workspaceContext.getObject() : null;
	}

	private String resolveWorkspaceName() {
		// An explicit name model takes precedence over the context even when its object is null or
		// empty, in which case getUrl falls back to the stored value.
		if (workspaceName != null) {
			return workspaceName.getObject();
		}
		if (getWorkspaceContext() != null) {
			return getWorkspaceContext().getWorkspaceName();
		}
		return null;
	}

	public void setResponsePage(Page page) {
		responsePage = page;
	}

	/**
	 * The value is recomputed on every read, so changes in the underlying models or context show
	 * up immediately.
	 */
	@Override
	public String getObject() {
		return getUrl();
	}
}
