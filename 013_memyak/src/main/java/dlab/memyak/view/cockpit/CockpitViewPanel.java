/*
 * Shows the cockpit as a product burndown chart, a panel of cluster rows and a structural
 * navigator, all reading one CockpitContentProvider. Location, scope and query setters forward to
 * the navigator and then clear the cluster panel's children so those rows are rebuilt. Burndown
 * data is built on demand from the provider's backlog provider and cached until the models detach.
 * Column queries are created on first use and push their query into the provider.
 */
package dlab.memyak.view.cockpit;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IContentProvider;
import dlab.memyak.burndown.BurndownData;
import dlab.memyak.burndown.ProductBurndownPanel;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewPanel;
import dlab.util.text.StringUtils;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

public class CockpitViewPanel extends ViewPanel
{
    /**
     * Loads burndown data for each request through getBurndownData, which reuses the panel's
     * cached instance when one exists.
     */
    private class BurndownModel extends LoadableDetachableModel<BurndownData>
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected BurndownData load()
        {
            return getBurndownData();
        }
    }

    private static final long serialVersionUID = 1L;

    private CockpitContentProvider contentProvider = new CockpitContentProvider();
    private StructuralNavigator<CockpitEntry> structuralNavigator;

    private CockpitClusterPanel clusterPanel;

    /**
     * Cached burndown data; detachModels resets it, so each request builds it from current backlog
     * content.
     */
    private BurndownData burndownData;

    private ColumnQueries columnQueries;

    public CockpitViewPanel(String id)
    {
        super(id);
        init();
    }

    public void clearChildren()
    {
        clusterPanel.clearChildren();
    }

    @Override
    public void detachModels()
    {
        // Cleared before the super call, so the next render rebuilds the burndown data.
        burndownData = null;
        super.detachModels();
    }

    public BurndownData getBurndownData()
    {
        if (burndownData == null) burndownData = new BurndownData(contentProvider.getProductBacklogContentProvider());

        return burndownData;
    }

    public ColumnQueries getColumnQueries()
    {
        if (columnQueries == null)
        {
            // Created lazily. After a column query is set, it becomes the provider's search query,
            // and paging returns to page 0 so the results start at the top.
            columnQueries = new ColumnQueries()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public IContentProvider<?> getContentProvider()
                {
                    return CockpitViewPanel.this.getContentProvider();
                }

                @Override
                public void onAfterSetQuery()
                {
                    getContentProvider().setSearchQuery(CockpitViewPanel.this.getColumnQueries().getQuery());
                    CockpitViewPanel.this.setCurrentPage(0);
                }
            };
        }

        return columnQueries;
    }

    @Override
    public String getContentId()
    {
        return structuralNavigator.getContentId();
    }

    @Override
    public String getContentPath()
    {
        return structuralNavigator.getContentPath();
    }

    public CockpitContentProvider getContentProvider()
    {
        return contentProvider;
    }

    @Override
    public Scope getContentScope()
    {
        return structuralNavigator.getContentScope();
    }

    @Override
    public Scope getCurrentContentScope()
    {
        return structuralNavigator.getCurrentContentScope();
    }

    @Override
    public Integer getCurrentPage()
    {
        return structuralNavigator.getCurrentPage();
    }

    @Override
    public Scope getDefaultContentScope()
    {
        return structuralNavigator.getDefaultContentScope();
    }

    @Override
    public Integer getItemsPerPage()
    {
        return structuralNavigator.getItemsPerPage();
    }

    public String getScopeUnitLabel()
    {
        return getString("sLabel");
    }

    @Override
    public String getSearchQueryString()
    {
        return getContentProvider().getSearchQueryString();
    }

    public StructuralNavigator<CockpitEntry> getStructuralNavigator()
    {
        return structuralNavigator;
    }

    @Override
    public String getWorkspaceName()
    {
        return structuralNavigator.getWorkspaceName();
    }

    /**
     * The root has children whenever the list holds more than one entry. Otherwise an entry counts
     * as a child when its name starts with name plus a slash, so "a" matches "a/b" but not "ab".
     */
    public boolean hasChildren(String name)
    {
        if (StringUtils.isEqual(CockpitEntry.ROOT, name) && contentProvider.size() > 1) return true;

        //check name + '/'
        for (CockpitEntry entry : contentProvider.getList())
        {
            if (entry.getName().indexOf(name + "/") == 0) return true;
        }

        return false;
    }

    private void init()
    {
        // Lets Ajax re-render this panel even while it is hidden, because Wicket then still writes
        // a placeholder tag.
        setOutputMarkupPlaceholderTag(true);

        add(new ProductBurndownPanel("burndown", new BurndownModel()));

        add(clusterPanel = new CockpitClusterPanel("cluster", contentProvider));

        // The navigator shares the cockpit provider. Its Ajax events are sent breadth-first across
        // the page as a refresh event. Structure changes go through this panel's setContentPath,
        // so the cluster panel is cleared as well.
        structuralNavigator = new StructuralNavigator<CockpitEntry>("repeatingViewNavigator", false, null, contentProvider)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void onAjaxEvent(AjaxRequestTarget target)
            {
                send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }

            @Override
            public void onStructureChange(ContentPath contentPath)
            {
                CockpitViewPanel.this.setContentPath(contentPath);
            }
        };

        structuralNavigator.setQueryRequired(false);

        add(structuralNavigator);
    }

    @Override
    protected void onConfigure()
    {
        // The navigator's search panel is hidden while the column queries are visible, so only one
        // search input is shown at a time.
        structuralNavigator.setSearchPanelVisible(!getColumnQueries().isVisible());
        super.onConfigure();
    }

    /**
     * Each change of location or scope invalidates the cluster rows, which is why every such
     * setter clears the children after forwarding.
     */
    @Override
    public void setContentId(IContentId contentId)
    {
        structuralNavigator.setContentId(contentId);
        clearChildren();
    }

    @Override
    public void setContentId(String contentId)
    {
        structuralNavigator.setContentId(contentId);
        clearChildren();
    }

    @Override
    public void setContentPath(IContentPath contentPath)
    {
        structuralNavigator.setContentPath(contentPath);
        clearChildren();
    }

    @Override
    public void setContentPath(String contentPath)
    {
        structuralNavigator.setContentPath(contentPath);
        clearChildren();
    }

    @Override
    public void setContentScope(IModel<Scope> scope)
    {
        structuralNavigator.setContentScope(scope);
        clearChildren();
    }

    @Override
    public void setContentScope(Scope scope)
    {
        structuralNavigator.setContentScope(scope);
        clearChildren();
    }

    /**
     * Null or negative pages are ignored, and the navigator keeps its current page.
     */
    @Override
    public void setCurrentPage(Integer page)
    {
        if (page != null && page >= 0) structuralNavigator.setCurrentPage(page);
    }

    @Override
    public void setGenericParameter(String generic)
    {}

    /**
     * Only positive item counts reach the navigator; any other value is ignored.
     */
    @Override
    public void setItemsPerPage(Integer items)
    {
        if (items != null && items > 0) structuralNavigator.setItemsPerPage(items);
    }

    /**
     * The query goes to the navigator and is mirrored into the column queries, so both carry the
     * same text before the rows are cleared.
     */
    @Override
    public void setSearchQuery(IModel<String> query)
    {
        structuralNavigator.setQuery(query);

        if (getColumnQueries() != null) getColumnQueries().setQuery(query.getObject());

        clearChildren();
    }

    @Override
    public void setSearchQuery(String query)
    {
        structuralNavigator.setQuery(query);

        if (getColumnQueries() != null) getColumnQueries().setQuery(query);

        clearChildren();
    }

    /**
     * After the workspace changes, the template column queries are configured again for the new
     * workspace.
     */
    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName)
    {
        structuralNavigator.setWorkspaceName(workspaceName);
        clearChildren();

        configureTemplateColumnQueries();
    }

    @Override
    public void setWorkspaceName(String workspaceName)
    {
        structuralNavigator.setWorkspaceName(workspaceName);
        clearChildren();

        configureTemplateColumnQueries();
    }
}
