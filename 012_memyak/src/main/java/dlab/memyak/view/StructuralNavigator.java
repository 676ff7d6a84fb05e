/*
 * A paging navigator with a search form, shown above a list of content, that also shows the
 * current location as a breadcrumb and lists the child entries below it. The breadcrumb is a
 * StructuralPath that reads the content provider. The children are a DataView over a
 * StructuralDataProvider that wraps the same provider. Location getters and setters go through
 * that data provider, and the setters reset paging to the first page when the value changes.
 * Clicking a breadcrumb or child link first sets the new path and then calls the abstract
 * onStructureChange. Search calls go straight to the content provider.
 */
package dlab.memyak.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.templating.WorkspacePage;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.navigation.view.SearchablePagingNavigator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class StructuralNavigator<T extends Serializable> extends SearchablePagingNavigator implements IContentLocator {
    private static final long serialVersionUID = 1;
    /**
     * Passed to every breadcrumb and child link that this navigator creates.
     */
    private boolean allowAjaxNavigation;
    private IBaseContentProvider<T> contentProvider;
    /**
     * Path prefixes whose matching child entries are hidden; the set is created lazily.
     */
    private Set<String> excludePathSet;
    private StructuralPath structuralPath;
    private StructuralDataProvider structureProvider;
    private WebMarkupContainer structuralChildren;
    private DataView<String> structuralEntries;

    /**
     * Called after a breadcrumb, scope or child link changes location. For the breadcrumb and
     * child links the path is already stored at that point.
     */
    public abstract void onStructureChange(ContentPath contentPath);

    @SuppressWarnings("serial")
	public StructuralNavigator(String id, boolean focus, IPageable pageable, IBaseContentProvider<T> contentProvider) {
        this(id, focus, true, pageable, contentProvider);
    }

    public StructuralNavigator(String id, boolean useQueryForm, boolean allowAjaxNavigation, IPageable pageable, IBaseContentProvider<T> contentProvider) {
        super(id, useQueryForm, allowAjaxNavigation, pageable);
        // Rejected because init(), the breadcrumb model and the search methods all use the
        // provider directly.
        if (contentProvider == null) {
            throw new IllegalArgumentException("ContentProvider must not be null");
        }
        this.contentProvider = contentProvider;
        this.allowAjaxNavigation = allowAjaxNavigation;
        init();
    }

    public void addExcludePath(String path) {
        if (StringUtils.isNotEmpty(path)) {
            if (this.excludePathSet == null) {
                this.excludePathSet = new HashSet<>();
            }
            this.excludePathSet.add(path);
        }
    }

    @SuppressWarnings("serial")
	private StructuralActionLink createStructuralActionLink(Item<String> item) {
        // The child path is the current path plus "/" plus the entry name; at the root no extra
        // slash is added, as in populateItem.
        return new StructuralActionLink("structuralActionLink", this.allowAjaxNavigation, (String) item.getModelObject(), new ContentPath((StringUtils.isDifferent(getContentPath(), "/") ? getContentPath() + "/" : getContentPath()) + ((String) item.getModelObject()))) {
            @SuppressWarnings("synthetic-access")
			@Override // dlab.memyak.view.StructuralActionLink
            public void onStructureChange(ContentPath contentPath) {
                // The path is stored first so the subclass callback sees the new location and the
                // reset page.
                StructuralNavigator.this.setContentPath(contentPath);
                StructuralNavigator.this.onStructureChange(contentPath);
            }
        };
    }

    @SuppressWarnings("serial")
	private StructuralPath createStructuralPath() {
        // The breadcrumb reads the provider through ContentProviderModel and its root label
        // through ViewLabelModel, so both are looked up again on each render.
        return new StructuralPath("structuralPath", this.allowAjaxNavigation, new ContentProviderModel(), new ViewLabelModel()) {
            @SuppressWarnings("synthetic-access")
			@Override // dlab.memyak.view.StructuralPath
            public void onStructureChange(ContentPath contentPath) {
                StructuralNavigator.this.setContentPath(contentPath);
                StructuralNavigator.this.onStructureChange(contentPath);
            }
        };
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getContentId() {
        return this.structureProvider.getContentId();
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getContentPath() {
        return this.structureProvider.getContentPath();
    }

    public IBaseContentProvider<?> getContentProvider() {
        return this.structureProvider.getContentProvider();
    }

    /**
     * The three scope getters delegate to the breadcrumb panel, which reads them from the content
     * provider.
     */
    public Scope getContentScope() {
        return this.structuralPath.getContentScope();
    }

    public Scope getCurrentContentScope() {
        return this.structuralPath.getCurrentContentScope();
    }

    public Scope getDefaultContentScope() {
        return this.structuralPath.getDefaultContentScope();
    }

    public Set<String> getExcludePathSet() {
        // Created on demand so callers can add to the returned set directly.
        if (this.excludePathSet == null) {
            this.excludePathSet = new HashSet<>();
        }
        return this.excludePathSet;
    }

    public int getSearchResultCount() {
        return this.contentProvider.getSearchResultCount();
    }

    @Override // dlab.api.content.location.IContentLocator
    public String getWorkspaceName() {
        return this.structureProvider.getWorkspaceName();
    }

    private void init() {
        setAutoHide(false);
        setOutputMarkupPlaceholderTag(true);
        // Wrapping the provider here also marks it to load the structure.
        this.structureProvider = new StructuralDataProvider(this.contentProvider);
        this.structuralPath = createStructuralPath();
        add(this.structuralPath);
        this.structuralChildren = new WebMarkupContainer("structuralChildren");
        // A placeholder tag lets Ajax responses show the container again after onConfigure has
        // hidden it.
        this.structuralChildren.setOutputMarkupPlaceholderTag(true);
        add(this.structuralChildren);
        this.structuralEntries = new DataView<String>("structuralEntry", this.structureProvider) {
			private static final long serialVersionUID = 1L;

			protected void populateItem(Item<String> item) {
                // Builds each entry's full path: at "/a" entry "b" becomes "/a/b", and at the root
                // it becomes "/b".
                String contentPath = StructuralNavigator.this.getContentPath();
                if (StringUtils.isDifferent(contentPath, "/")) {
                    contentPath = contentPath + "/";
                }
                String entryPath = contentPath + item.getModelObject();
                if (StructuralNavigator.this.isExcludedPath(entryPath)) {
                    // Excluded entries are not rendered but still count toward the data provider's
                    // size and paging.
                    item.setVisibilityAllowed(false);
                }
                item.add(StructuralNavigator.this.createStructuralActionLink(item));
            }
        };
        this.structuralChildren.add(this.structuralEntries);
        // The search help comes from the active workspace template when there is one.
        setSearchHelp(new SearchHelpModel());
    }

    public boolean isExcludedPath(String path) {
        if (!getExcludePathSet().isEmpty() && StringUtils.isNotEmpty(path)) {
            for (String excludePath : getExcludePathSet()) {
                // Prefix test: an exclude of "/a" hides "/a/b" and also "/ab".
                if (path.indexOf(excludePath) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isStructuralChildrenVisible() {
        return this.structuralChildren.isVisibilityAllowed();
    }

    @Override // dlab.web.navigation.view.SearchablePagingNavigator, org.apache.wicket.Component
    protected void onConfigure() {
        super.onConfigure();
        // Runs on every render and overrides any earlier setStructuralChildrenVisible call; size()
        // also triggers the lazy load.
        if (this.structureProvider.size() == 0) {
            this.structuralChildren.setVisibilityAllowed(false);
        } else {
            this.structuralChildren.setVisibilityAllowed(true);
        }
    }

    public void performSearch(String query, int maxResultEntries) {
        // Only stores the query and the limit on the provider; nothing is loaded here.
        this.contentProvider.setSearchQuery(query);
        this.contentProvider.setSearchQueryLimit(maxResultEntries);
    }

    public void removeExcludePath(String path) {
        if (StringUtils.isNotEmpty(path)) {
            if (this.excludePathSet == null) {
                this.excludePathSet = new HashSet<>();
            }
            this.excludePathSet.remove(path);
        }
    }

    public void resetSearch() {
        this.contentProvider.resetSearch();
    }

    public void setContentId(IContentId contentId) {
        // Paging restarts only when the id really changes; a null IContentId is passed on without
        // a reset.
        if (contentId != null && StringUtils.isDifferent(contentId.getContentId(), this.structureProvider.getContentId())) {
            setCurrentPage(0);
        }
        this.structureProvider.setContentId(contentId);
    }

    public void setContentId(String contentId) {
        if (StringUtils.isDifferent(contentId, this.structureProvider.getContentId())) {
            setCurrentPage(0);
        }
        this.structureProvider.setContentId(contentId);
    }

    public void setContentPath(IContentPath contentPath) {
        // Compared against the data provider's path, which reports an empty path as "/", so
        // setting "" while at the root does not reset paging.
        if (contentPath != null && StringUtils.isDifferent(contentPath.getContentPath(), this.structureProvider.getContentPath())) {
            setCurrentPage(0);
        }
        this.structureProvider.setContentPath(contentPath);
    }

    public void setContentPath(String contentPath) {
        if (StringUtils.isDifferent(contentPath, this.structureProvider.getContentPath())) {
            setCurrentPage(0);
        }
        this.structureProvider.setContentPath(contentPath);
    }

    public void setContentProvider(IBaseContentProvider<?> contentProvider) {
        // Only the data provider gets the new provider; the field used by search and the
        // breadcrumb model stays unchanged.
        this.structureProvider.setContentProvider(contentProvider);
    }

    public void setContentScope(IModel<Scope> contentScope) {
        this.structuralPath.setContentScope(contentScope);
    }

    public void setContentScope(Scope contentScope) {
        this.structuralPath.setContentScope(contentScope);
    }

    public void setStructuralChildrenVisible(boolean structuralChildrenVisible) {
        // A value set here lasts only until the next onConfigure recomputes it from the entry
        // count.
        this.structuralChildren.setVisibilityAllowed(structuralChildrenVisible);
    }

    public void setWorkspaceName(IWorkspaceName workspaceName) {
        this.structureProvider.setWorkspaceName(workspaceName);
    }

    public void setWorkspaceName(String workspaceName) {
        this.structureProvider.setWorkspaceName(workspaceName);
    }

    @SuppressWarnings("serial")
	private class ContentProviderModel extends Model<IBaseContentProvider<?>> {
        private static final long serialVersionUID = 1;

        private ContentProviderModel() {
        }

        public IBaseContentProvider<?> getObject() {
            return StructuralNavigator.this.contentProvider;
        }
    }

    /**
     * Read-only model; detach and setObject do nothing.
     */
    private class SearchHelpModel implements IModel<List<String>> {
        private static final long serialVersionUID = 1;

        private SearchHelpModel() {
        }

        public void detach() {
        }

        /**
         * Prefers the help text of the active workspace template and otherwise uses the content
         * manager's text for the component locale.
         */
        public List<String> getObject() {
            Page activePage = StructuralNavigator.this.getPage();
            if (activePage instanceof WorkspacePage) {
                IWorkspaceTemplate activeTemplate = ((WorkspacePage) activePage).getWorkspaceTemplate();
                if (activeTemplate != null) {
                    return activeTemplate.getTextSearchHelp(StructuralNavigator.this.getLocale());
                }
            }
            return DatenlaborApplication.get().getContentManager().getTextSearchHelp(StructuralNavigator.this.getLocale());
        }

        public void setObject(List<String> list) {
        }
    }

    private class ViewLabelModel extends Model<String> {
        private static final long serialVersionUID = 1;

        private ViewLabelModel() {
        }

        /**
         * Gives null when the page is not a WorkspacePage, which makes the breadcrumb root fall
         * back to the workspace name.
         */
        public String getObject() {
            Page activePage = StructuralNavigator.this.getPage();
            if (activePage instanceof WorkspacePage) {
                return ((WorkspacePage) activePage).getActiveViewLabel();
            }
            return null;
        }
    }
}
