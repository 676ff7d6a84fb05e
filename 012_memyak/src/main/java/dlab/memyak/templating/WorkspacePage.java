/*
 * Base Wicket page for one workspace. It resolves the workspace configuration through a model
 * keyed on the current workspace name and checks read access before rendering. Its dialog content
 * is a view panel, a start-up document panel or a placeholder. Navigation state (content path,
 * content id, scope, search query, current page, items per page, generic parameter) is kept in
 * page fields and pushed into the active view panel whenever it is set. The inner models read and
 * write those same fields, so panels built by createViewPanel share one state with the page.
 * onConfigure resolves the placeholder into a real panel, and getWorkspaceContext snapshots the
 * active panel's state for documents created from templates.
 */
package dlab.memyak.templating;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IEditableDocument;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.status.IStatusControl;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.feeds.RssResource;
import dlab.memyak.navigation.DocumentTemplateNavItem;
import dlab.memyak.navigation.NavigationItem;
import dlab.memyak.navigation.ViewNavigationItem;
import dlab.memyak.startup.StartUpDocViewPanel;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ViewPanel;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.dialog.AbstractDialogPage;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.maps.GoogleMap;
import dlab.web.message.MessagePage;
import dlab.web.page.DatenlaborPage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must match the workspace template's display class; otherwise onConfigure replaces the
 * page with a freshly created one of the right class.
 */
public abstract class WorkspacePage extends AbstractDialogPage implements
		IWorkspacePage {

	/**
	 * Reads the content id live from the page. Writes reach the page only when they differ from
	 * the last value this model forwarded, so repeating the same value does not re-notify the page
	 * or the active panel.
	 */
	public class ContentIdModel implements IModel<String>, IContentId {

		private static final long serialVersionUID = 1L;

		private String contentId;

		public ContentIdModel() {
			this.contentId = getContentPath();
		}

		@Override
		public void detach() {
		}

		@Override
		public String getContentId() {
			return WorkspacePage.this.getContentId();
		}

		@Override
		public String getObject() {
			return getContentId();
		}

		/**
		 * Parses the id from the request parameters and goes through the string setter, so the
		 * same change check applies.
		 */
		public void setContentId(PageParameters pageParameters) {
			setContentId(new ContentId(pageParameters).getContentId());
		}

		@Override
		public void setContentId(String newDocumentId) {
			if (StringUtils.isDifferent(newDocumentId, this.contentId)) {
				this.contentId = newDocumentId;
				// The page setter also pushes the value into the active view panel, if there is
				// one.
				WorkspacePage.this.setContentId(this.contentId);
			}
		}

		@Override
		public void setObject(String contentId) {
			setContentId(contentId);
		}

	}

	/**
	 * Same pattern as ContentIdModel, for the content path: reads are live from the page, and only
	 * changed values are written through.
	 */
	public class ContentPathModel implements IModel<String>, IContentPath {

		private static final long serialVersionUID = 1L;

		private String contentPath;

		public ContentPathModel() {
			this.contentPath = getContentPath();
		}

		@Override
		public void detach() {
		}

		@Override
		public String getContentPath() {
			return WorkspacePage.this.getContentPath();
		}

		@Override
		public String getObject() {
			return getContentPath();
		}

		public void setContentPath(PageParameters pageParameters) {
			setContentPath(new ContentPath(pageParameters).getContentPath());
		}

		@Override
		public void setContentPath(String newContentPath) {
			if (StringUtils.isDifferent(newContentPath, this.contentPath)) {
				this.contentPath = newContentPath;
				WorkspacePage.this.setContentPath(this.contentPath);
			}
		}

		@Override
		public void setObject(String contentPath) {
			setContentPath(contentPath);
		}

	}

	/**
	 * Binds directly to the page's currentPage field, so a panel using this model and the page
	 * always see one value.
	 */
	public class CurrentPageModel implements IModel<Integer> {
		private static final long serialVersionUID = 1L;

		@Override
		public void detach() {

		}

		@Override
		public Integer getObject() {
			return currentPage;
		}

		@Override
		public void setObject(Integer newObject) {
			currentPage = newObject;
		}

	}

	/**
	 * Rebuilt after each detach, so edit rights and template changes are re-evaluated on every
	 * request.
	 */
	public class DocumentTemplateNavOptionsModel
			extends
			LoadableDetachableModel<ArrayList<NavigationItem>> {

		private static final long serialVersionUID = 1L;

		@Override
		protected ArrayList<NavigationItem> load() {
			return getDocumentTemplateNav(getWorkspaceName());
		}

	}

	/**
	 * Binds directly to the page's itemsPerPage field; onViewSelection resets it to null.
	 */
	public class ItemsPerPageModel implements IModel<Integer> {
		private static final long serialVersionUID = 1L;

		@Override
		public void detach() {

		}

		@Override
		public Integer getObject() {
			return itemsPerPage;
		}

		@Override
		public void setObject(Integer newObject) {
			itemsPerPage = newObject;
		}

	}

	/**
	 * Binds directly to the page's query field, which getFulltextQuery also returns.
	 */
	public class QueryModel implements IModel<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public void detach() {

		}

		@Override
		public String getObject() {
			return query;
		}

		@Override
		public void setObject(String newObject) {
			query = newObject;
		}

	}

	/**
	 * Writes through to the page's scope field, so constructing one overwrites the page scope.
	 */
	public class ScopeModel implements IModel<Scope> {

		private static final long serialVersionUID = 1L;

		/**
		 * createViewPanel passes the page scope when set, otherwise the panel's own scope. With no
		 * page scope, the page therefore adopts the panel's scope here.
		 */
		public ScopeModel(Scope scope) {
			setObject(scope);
		}

		@Override
		public void detach() {

		}

		@Override
		public Scope getObject() {
			return scope;
		}

		@Override
		public void setObject(Scope scope) {
			WorkspacePage.this.scope = scope;
		}

	}

	/**
	 * The stored model value is ignored: the label is recomputed from activeView in the page
	 * locale on each read, and is null when no view is active.
	 */
	public class ViewLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return activeView != null ? activeView.getLabel(getLocale())
					: null;
		}
	}

	public class ViewNavOptionsModel extends
			LoadableDetachableModel<ArrayList<NavigationItem>> {

		private static final long serialVersionUID = 1L;

		@Override
		protected ArrayList<NavigationItem> load() {
			return getViewNav(getWorkspaceName());
		}

	}

	/**
	 * An explicitly set item wins. Otherwise the first option whose isSelected returns true is
	 * used, and null is returned when none is selected.
	 */
	public class ViewNavigationItemModel extends Model<NavigationItem> {
		private static final long serialVersionUID = 1L;

		IModel<? extends List<NavigationItem>> options;

		public ViewNavigationItemModel(
				IModel<? extends List<NavigationItem>> options) {
			this.options = options;
		}

		@Override
		public void detach() {
			// Forwards detach so a loadable options list is rebuilt on the next request.
			this.options.detach();
		}

		@Override
		public NavigationItem getObject() {
			NavigationItem object = super.getObject();
			if (object == null) {
				for (NavigationItem option : options.getObject()) {
					if (option.isSelected()) {
						return option;
					}
				}
			}
			return object;

		}

	}

	/**
	 * Holds no name of its own; every read and write goes to the page's workspaceName. All
	 * instances handed to panels, views and header contributions therefore follow the same current
	 * name.
	 */
	public class WorkspaceNameModel extends Model<String> implements
			IWorkspaceName {
		private static final long serialVersionUID = 1L;

		public WorkspaceNameModel() {

		}

		public WorkspaceNameModel(PageParameters pageParameters) {
			setWorkspaceName(pageParameters);
		}

		@Override
		public String getObject() {
			return getWorkspaceName();
		}

		@Override
		public String getWorkspaceName() {
			return WorkspacePage.this.getWorkspaceName();
		}

		@Override
		public void setObject(String workspaceName) {
			setWorkspaceName(workspaceName);
		}

		public void setWorkspaceName(PageParameters pageParameters) {
			setWorkspaceName(new WorkspaceName(pageParameters).getWorkspaceName());
		}

		@Override
		public void setWorkspaceName(String workspaceName) {
			WorkspacePage.this.setWorkspaceName(workspaceName);
		}
		
		@Override
		public String toString() {
			return "WorkspaceNameModel " + getWorkspaceName();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(WorkspacePage.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Set together with activeViewPanel by createViewPanel. setActiveView(null) clears only this
	 * field and leaves activeViewPanel in place.
	 */
	private IView activeView;

	private ViewPanel activeViewPanel;

	private IContentId contentId;

	private IContentPath contentPath;

	/**
	 * Null until set; onViewSelection clears this field, itemsPerPage, query and scope back to
	 * null.
	 */
	private Integer currentPage;

	private Integer itemsPerPage;

	private String query;

	private Scope scope;

	/**
	 * Keyed on a name model tied to this page, so the configuration resolves for whatever
	 * workspace name is current. It is detached in detachModels.
	 */
	private WorkspaceConfigModel workspaceConfigModel = new WorkspaceConfigModel(
			new WorkspaceNameModel());

	private IWorkspaceName workspaceName;

	/**
	 * The name is set first so the configuration model can resolve. The CSS and RSS header
	 * contributions are then added, the RSS one bound to the live workspace name.
	 */
	public WorkspacePage(WorkspaceName workspaceName) {
		setWorkspaceName(workspaceName);
		add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
		add(RssResource.INSTANCE
				.getHeaderContribution(new WorkspaceNameModel()));
	}

	/**
	 * Users who are not logged in are sent to the login page through an intercept, so Wicket can
	 * return them to this page afterwards. Users who are logged in but refused are logged and
	 * redirected to the configured unauthorized-access page.
	 */
	private void checkWorkspaceAccessAllowed() {
		if (!isAllowedToAccessWorkspace()) {
			if (!isAuthenticated()) {
				throw new RestartResponseAtInterceptPageException(
						DatenlaborApplication.get().getLogInPageClass());
			}
			logger.info("Unauthorized access by "
					+ TextMessage.uidMessage(getUserId()) + " against "
					+ TextMessage.message("workspace", getWorkspaceName())
					+ " has been rejected.");
			throw new RestartResponseAtInterceptPageException(getNavigationConfig()
					.getUnauthorizedAccessPage());
		}

	}

	/**
	 * Without a default view (for example when there is no configuration or template), a
	 * placeholder is returned; onConfigure later replaces it. createViewPanel itself returns null
	 * if instantiation fails.
	 */
	@Override
	public ViewPanel createDialogContent(String markupId) {
		IView view = getDefaultView();
		if (view != null) {
			return createViewPanel(markupId, view);
		} else {
			return new ViewPanelPlaceholder(markupId);
		}

	}

	/**
	 * Builds an edit document in this workspace, at a content path the template computes for the
	 * workspace and locale. The document receives this page's workspace context so it carries the
	 * current view state. Any failure, including a result that is not a page, is caught, logged,
	 * and ends in a null return.
	 */
	public DatenlaborPage createTemplateDocument(
			IDocumentTemplate<?> documentTemplate, Locale locale) {
		if (documentTemplate != null && documentTemplate.getEditClass(getWorkspaceName()) != null) {
			try {
				IEditableDocument<?> newDoc = documentTemplate
						.createEditDocument(new WorkspaceName(getWorkspaceName()), null,
								new ContentPath(documentTemplate
										.createContentPath(getWorkspaceName(),
												locale)));
				if (newDoc != null) {
					newDoc.setWorkspaceContext(getWorkspaceContext());
				}
				return (DatenlaborPage) newDoc;
			} catch (final Throwable e) {
				logger.error(
						"Document template with "
								+ TextMessage.message("name",
										documentTemplate.getName())
								+ " could not be activated.", e);
			}
		}
		logger.error("Document template with "
				+ TextMessage.message("name", documentTemplate.getName())
				+ " could not be activated.");
		return null;
	}

	/**
	 * Instantiates the view's display class reflectively through its public constructor taking a
	 * single String. It then binds the workspace name, path, id, scope and query models to this
	 * page and copies the remaining state. Any failure is logged and yields null.
	 */
	public ViewPanel createViewPanel(String markupId, IView view) {
		try {
			Class<?> viewClass = view.getDisplayClass();
			Constructor<?> panelConstructor = viewClass
					.getConstructor(new Class<?>[] { String.class });
			ViewPanel panel = (ViewPanel) panelConstructor.newInstance(markupId);
			panel.setWorkspaceName(new WorkspaceNameModel());
			panel.setContentPath(new ContentPathModel());
			panel.setContentId(new ContentIdModel());
			panel.setContentScope(new ScopeModel(
					(scope != null) ? scope : panel.getContentScope()));
			panel.setSearchQuery(new QueryModel());
			panel.setItemsPerPage(itemsPerPage);
			panel.setGenericParameter(getGenericParameter());
			panel.setCurrentPage(currentPage);
			// These two fields are assigned before setContentPath below, so that call pushes the
			// default path into the new panel.
			activeView = view;
			activeViewPanel = panel;
			// The path is reset to the panel's default only when real content is already shown. On
			// first creation, or when replacing the placeholder, a path taken from the URL is
			// kept.
			if (getDialogContent() != null
					&& !(getDialogContent() instanceof ViewPanelPlaceholder)) {
				setContentPath(panel.getDefaultContentPath());
			}
			return panel;
		} catch (final Throwable e) {
			logger.error(
					"View with " + TextMessage.message("name", view.getName())
							+ " could not be created.", e);
			return null;
		}
	}

	@Override
	public void detachModels() {
		// Detached so the next request loads the workspace configuration again.
		workspaceConfigModel.detach();
		super.detachModels();
	}

	public IView getActiveView() {
		return activeView;
	}

	public String getActiveViewLabel() {
		return activeView != null ? activeView.getLabel(getLocale()) : null;
	}

	public ColumnQueries getColumnQueries() {
		if (activeViewPanel != null) {
			return activeViewPanel.getColumnQueries();
		} else {
			return null;
		}
	}

	public String getContentId() {
		if (this.contentId != null) {
			return this.contentId.getContentId();
		} else {
			return null;
		}
	}

	public String getContentPath() {
		if (this.contentPath != null) {
			return this.contentPath.getContentPath();
		} else {
			return null;
		}
	}

	public Scope getContentScope() {
		return scope;
	}

	/**
	 * Null when the configuration or its template is missing.
	 */
	public IView getDefaultView() {
		return (getWorkspaceTemplate() != null) ? getWorkspaceTemplate()
				.getDefaultView(getWorkspaceName()) : null;
	}

	/**
	 * Returns an empty list unless there is a template and the user may edit the workspace. Both
	 * the non-Ajax and the Ajax selection of an item open a new document from that template.
	 */
	public ArrayList<NavigationItem> getDocumentTemplateNav(String workspaceName) {
		IWorkspaceTemplate workspaceTemplate = getWorkspaceTemplate();
		ArrayList<NavigationItem> options = new ArrayList<NavigationItem>();
		if (workspaceTemplate != null && isAllowedToEditWorkspace()) {
			List<IDocumentTemplate<?>> documentTemplates = workspaceTemplate
					.getDocumentTemplates(workspaceName);
			if (documentTemplates != null) {
				for (IDocumentTemplate<?> documentTemplate : documentTemplates) {
					options.add(new DocumentTemplateNavItem(documentTemplate,
							getLocale()) {

						private static final long serialVersionUID = 1L;

						@Override
						public void onSelect() {
							onDocumentTemplateSelection(this
									.getDocumentTemplate());
						}

						@Override
						public void onSelect(AjaxRequestTarget target) {
							onDocumentTemplateSelection(this
									.getDocumentTemplate());
						}

					});
				}
			}
		}
		return options;
	}

	public String getFulltextQuery() {
		return query;
	}

	public IStatusControl getStatusControl() {
		return getWorkspaceConfig().getStatusControl();
	}

	public ArrayList<NavigationItem> getViewNav(String workspaceName) {
		IWorkspaceTemplate workspaceTemplate = getWorkspaceTemplate();
		ArrayList<NavigationItem> options = new ArrayList<NavigationItem>();
		if (workspaceTemplate != null) {
			List<IView> views = workspaceTemplate.getViews(workspaceName);
			// Views are sorted before any null check, in the order sortViews defines.
			WorkspaceTemplate.sortViews(views);
			if (views != null) {
				for (final IView view : views) {
					// Each view is bound to the live workspace name before calculateVisibility, so
					// visibility is evaluated for the current workspace. Only visible views become
					// items.
					view.setWorkspaceName(new WorkspaceNameModel());
					if (view.calculateVisibility()) {
						options.add(new ViewNavigationItem(view, getLocale()) {

							private static final long serialVersionUID = 1L;

							@Override
							public boolean isDefault() {
								return isDefaultView(view);
							}

							@Override
							public boolean isSelected() {
								// A view counts as selected only while it is active and no
								// start-up document is displayed.
								if (isActiveView(view) && !isStartUpDocument()) {
									return true;
								} else {
									return false;
								}
							}

							@Override
							public void onSelect() {
								onViewSelection(getView());
								// Re-renders the same page instance with the newly selected view.
								WorkspacePage.this.setResponsePage(WorkspacePage.this.getPage());
							}

							@Override
							public void onSelect(AjaxRequestTarget target) {
								onViewSelection(getView());
								target.appendJavaScript("window.scrollTo(0, 0)");
								// Broadcasts breadth-first from the page, so components that react
								// to RefreshAjaxTargetEvent can add themselves to the Ajax target.
								WorkspacePage.this.send(WorkspacePage.this.getPage(), Broadcast.BREADTH,
										new RefreshAjaxTargetEvent(target));
							}

						});
					}
				}
			}
		}
		return options;
	}

	public IWorkspaceConfig getWorkspaceConfig() {
		// Returns null only if the model field itself is null; otherwise the model may load on
		// this call.
		return (workspaceConfigModel != null) ? workspaceConfigModel
				.getObject() : null;
	}

	public WorkspaceConfigModel getWorkspaceConfigModel() {
		return workspaceConfigModel;
	}

	/**
	 * A workspace context is used to transfer the state of this page when
	 * creating a document.
	 */
	@Override
	public IWorkspaceContext getWorkspaceContext() {
		// A new context is built on every call, so callers get a snapshot rather than a live
		// object.
		WorkspaceContext workspaceContext = new WorkspaceContext();
		if (activeViewPanel != null) {
			workspaceContext.setActiveView(activeView);
			workspaceContext.setActiveViewContentPath(activeViewPanel
					.getContentPath());
			workspaceContext.setActiveViewQuery(activeViewPanel
					.getSearchQueryString());
			// The scope is copied only when it differs from the panel's default, so a default
			// scope is not carried into the context.
			if (activeViewPanel.getContentScope() != null
					&& !activeViewPanel.getContentScope().equals(
							activeViewPanel.getDefaultContentScope())) {
				workspaceContext.setActiveViewScope(activeViewPanel
						.getContentScope());
			}
			workspaceContext.setActiveViewPage(activeViewPanel.getCurrentPage());
			workspaceContext.setActiveViewItemsPerPage(activeViewPanel
					.getItemsPerPage());
			workspaceContext.setActiveViewGenericParameter(activeViewPanel
					.getGenericParameter());
		}
		workspaceContext.setDefaultView(getDefaultView());
		workspaceContext.setWorkspaceName(getWorkspaceName());
		return workspaceContext;
	}

	public Locale getWorkspaceLocale() {
		return (getWorkspaceConfig() != null) ? getWorkspaceConfig()
				.getWorkspaceLocale() : null;
	}

	public String getWorkspaceName() {
		return (workspaceName != null)?workspaceName.getWorkspaceName():null;
	}

	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	public IWorkspaceTemplate getWorkspaceTemplate() {
		if (getWorkspaceConfig() != null) {
			return getWorkspaceConfig().getWorkspaceTemplate();
		} else {
			return null;
		}
	}

	/**
	 * Compares by class, not by instance. If the active view is of class A and the given view's
	 * class B extends A, the result is true. Each call builds a fresh workspace context.
	 */
	public boolean isActiveView(IView view) {
		IView currentView = getWorkspaceContext().getActiveView();
		if (currentView != null
				&& currentView.getClass().isAssignableFrom(view.getClass())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any exception during the check is logged at debug level and counts as denied.
	 */
	public boolean isAllowedToAccessWorkspace() {
		try {
			return getAccessManager().isAllowedTo(IAccessManager.Operation.READ,
					getWorkspaceName(), getUser());
		} catch (final Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure when determining workspace access rights",
						e);
			}
			return false;
		}
	}

	/**
	 * Asks the workspace service rather than the access manager; exceptions likewise count as
	 * denied.
	 */
	public boolean isAllowedToAdministerWorkspace() {
		try {
			return getWorkspaceService().isAllowedToAdminister(
					getWorkspaceName(), getUser());
		} catch (final Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"Failure when determining workspace administration access rights",
						e);
			}
			return false;
		}
	}

	/**
	 * Edit rights also gate the document template navigation.
	 */
	public boolean isAllowedToEditWorkspace() {
		try {
			return getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT,
					getWorkspaceName(), getUser());
		} catch (final Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"Failure when determining workspace edit access rights",
						e);
			}
			return false;
		}
	}

	/**
	 * Same class-based comparison as isActiveView, applied to the template's default view.
	 */
	public boolean isDefaultView(IView view) {
		IView currentView = getWorkspaceContext().getDefaultView();
		if (currentView != null
				&& currentView.getClass().isAssignableFrom(view.getClass())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStartUpDocument() {
		Component c = getDialogContent();
		if (c != null && c instanceof StartUpDocViewPanel) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Steps run in order: the access check first, so refused users never trigger page swaps. Next
	 * comes the display-class check, then resolution of the placeholder, then the map header
	 * contributions.
	 */
	@Override
	protected void onConfigure() {
		IWorkspaceTemplate workspaceTemplate = getWorkspaceTemplate();
		String thisClass = getClass().getCanonicalName();
		checkWorkspaceAccessAllowed();
		if (workspaceTemplate != null && StringUtils.isDifferent(thisClass,
				workspaceTemplate.getDisplayClass(getWorkspaceName())
						.getCanonicalName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("Intercepting workspace page because class has changed "
						+ TextMessage.message("fromClass", thisClass)
						+ " "
						+ TextMessage.message(
								"toClass",
								workspaceTemplate.getClass()
										.getCanonicalName()));
			}
			// The replacement page takes over this page's stored response through
			// storeResponseFrom, and the intercept restarts the request on it.
			IWorkspacePage newWorkspacePage = WorkspaceTemplate
					.createWorkspacePage(getWorkspaceName(), workspaceTemplate);
			newWorkspacePage.storeResponseFrom(this);
			throw new RestartResponseAtInterceptPageException((Page) newWorkspacePage);
		}

		// For a non-empty path other than "/", the default view is shown. For an empty or root
		// path, the start-up document is tried, falling back to the default view; e.g. path "/"
		// with a start-up id whose panel has content shows the start-up panel.
		if (getDialogContent() instanceof ViewPanelPlaceholder) {
			if (!(StringUtils.isEmpty(getContentPath()) || "/"
					.equals(getContentPath()))) {
				setActiveView(getDefaultView());
			} else if (!setStartUpDocument()) {
				setActiveView(getDefaultView());
			}
		}
		// Map header contributions are added only when the application configuration allows maps.
		if (DatenlaborApplication.get().getApplicationConfig().isAllowMaps()) {
			GoogleMap.addHeaderContributions(this);
		}
		super.onConfigure();
	}

	/**
	 * On success, the new document page returns to this page. On failure, a message page is shown
	 * whose back action reactivates its stored response, which is this page.
	 */
	public void onDocumentTemplateSelection(
			IDocumentTemplate<?> documentTemplate) {
		DatenlaborPage newDocument = createTemplateDocument(documentTemplate,
				getWorkspaceConfig().getWorkspaceLocale());
		if (newDocument != null) {
			newDocument.storeResponsePage(this);
			setResponsePage(newDocument);
		} else {
			MessagePage failureAlert = new MessagePage();
			failureAlert.storeResponsePage(this);
			failureAlert
					.setMessageTitle(new StringResourceModel(
							"documentTemplateFailureOnActivationMessageTitle",
							this, null));
			failureAlert.setPageTitle(new StringResourceModel(
					"documentTemplateFailureOnActivationPageTitle", this, null));
			failureAlert.addAction(new ActionLink(getNavigationConfig()
					.getLabelBack(), getNavigationConfig()
					.getAccessKeyBack()) {

				private static final long serialVersionUID = 1L;

				public void onClick() {
					((DatenlaborPage) getPage()).activateResponse();
				}

			});
			setResponsePage(failureAlert);
		}
	}

	/**
	 * The state is cleared before setActiveView because createViewPanel reads query, scope, page
	 * and items per page, so the new view starts from its own defaults.
	 */
	public void onViewSelection(IView selectedView) {
		query = null;
		scope = null;
		currentPage = null;
		itemsPerPage = null;
		setActiveView(selectedView);
	}

	/**
	 * A null view leaves the current dialog content in place and only clears activeView.
	 */
	@Override
	public void setActiveView(IView view) {
		if (view != null) {
			replaceDialogContent(createViewPanel("dialogContent", view));
		}
		activeView = view;
	}

	/**
	 * Stores the given holder itself and hands the same object to the active panel.
	 */
	public void setContentId(IContentId newContentId) {
		this.contentId = newContentId;
		if (activeViewPanel != null) {
			activeViewPanel.setContentId(this.contentId);
		}
	}

	/**
	 * The first call creates a holder; later calls mutate the existing one in place, so any object
	 * sharing that holder sees the change.
	 */
	public void setContentId(String contentId) {
		if (this.contentId == null) {
			this.contentId = new ContentId(contentId);
		} else {
			this.contentId.setContentId(contentId);
		}
		if (activeViewPanel != null) {
			activeViewPanel.setContentId(contentId);
		}
	}

	@Override
	public void setContentPath(IContentPath newContentPath) {
		this.contentPath = newContentPath;
		if (activeViewPanel != null) {
			activeViewPanel.setContentPath(this.contentPath);
		}
	}

	/**
	 * Like setContentId(String): the first call creates a holder and later calls mutate it in
	 * place, then the value is forwarded to the active panel.
	 */
	@Override
	public void setContentPath(String contentPath) {
		if (this.contentPath == null) {
			this.contentPath = new ContentPath(contentPath);
		} else {
			this.contentPath.setContentPath(contentPath);
		}
		if (activeViewPanel != null) {
			activeViewPanel.setContentPath(contentPath);
		}
	}

	/**
	 * Stored on the page so a panel created later by createViewPanel picks it up through
	 * ScopeModel.
	 */
	@Override
	public void setContentScope(Scope scope) {
		this.scope = scope;
		if (activeViewPanel != null) {
			activeViewPanel.setContentScope(scope);
		}
	}

	@Override
	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
		if (activeViewPanel != null) {
			activeViewPanel.setCurrentPage(currentPage);
		}
	}

	@Override
	public void setGenericParameter(String genericParameter) {
		// The value is kept by the superclass; createViewPanel reads it back through
		// getGenericParameter.
		super.setGenericParameter(genericParameter);
		if (activeViewPanel != null) {
			activeViewPanel.setGenericParameter(genericParameter);
		}
	}

	@Override
	public void setItemsPerPage(Integer itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
		if (activeViewPanel != null) {
			activeViewPanel.setItemsPerPage(this.itemsPerPage);
		}
	}

	@Override
	public void setSearchQuery(String query) {
		this.query = query;
		if (activeViewPanel != null) {
			activeViewPanel.setSearchQuery(query);
		}
	}

	/**
	 * Returns true only when a start-up id is configured, the panel can be built and it has
	 * content. It then clears the active view and replaces the dialog content with the start-up
	 * panel. Construction failures are logged at debug level and reported as false.
	 */
	public boolean setStartUpDocument() {
		String startupDocId = getWorkspaceConfig()
				.getStartUpDocumentIdentifier();
		if (StringUtils.isNotEmpty(startupDocId)) {
			try {
				StartUpDocViewPanel startUp = new StartUpDocViewPanel(
						"dialogContent", new WorkspaceNameModel(),
						getWorkspaceConfig().getStartUpDocumentIdentifier());
				if (!startUp.hasContent()) {
					return false;
				} else {
					this.setActiveView(null);
					this.replaceDialogContent(startUp);
					return true;
				}
			} catch (final Throwable e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure defining the startup document", e);
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The holder is stored as given, so later string updates mutate the caller's object.
	 */
	public void setWorkspaceName(IWorkspaceName workspaceName){
		this.workspaceName = workspaceName;
		getWorkspaceConfig(); // Should trigger model loading/refreshing
	}
	
	/**
	 * The first call creates a holder; later calls change the name inside the existing holder,
	 * which every WorkspaceNameModel reads through the page.
	 */
	public void setWorkspaceName(String workspaceName) {
		if (this.workspaceName == null) {
			this.workspaceName = new WorkspaceName(workspaceName);
		} else {
				this.workspaceName.setWorkspaceName(workspaceName);
		}
		getWorkspaceConfig(); // Should trigger model loading/refreshing
	}

}
