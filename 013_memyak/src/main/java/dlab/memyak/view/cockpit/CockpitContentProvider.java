/*
 * Builds the cockpit's summary rows by aggregating backlog items from a wrapped
 * ProductBacklogContentProvider into one CockpitEntry per cluster tag. Nearly every
 * IContentProvider method passes straight to that backlog provider; only the entry list, its size
 * and its iteration are computed here. getList first checks read access, then runs the anonymous
 * reducer over the backlog's lazy item list. Each item is added to the root entry and to every tag
 * and tag ancestor in its clustering field, or to the empty-cluster entry if it has no tags. The
 * result is cached in dashboardList until detach, manualDetach, or a resetSearch that leaves the
 * backlog detached drops it.
 */
package dlab.memyak.view.cockpit;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IContentProvider;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.status.IStatusControl;
import dlab.content.tagging.Tagging;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.view.productbacklog.ProductBacklogContentProvider;
import dlab.util.collection.ReduceOperation;
import dlab.util.number.Numbers;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Loads content for different cluster columns
 */
public class CockpitContentProvider implements IContentProvider<CockpitEntry>, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the backlog items, the workspace config and all query state; the delegating methods
     * forward to it, and the reducer reads remaining and forecast hours through it.
     */
    private ProductBacklogContentProvider contentProvider = new ProductBacklogContentProvider();

    /**
     * Cached result of getList; null means the rows must be aggregated again on the next access.
     */
    private List<CockpitEntry> dashboardList;

    /**
     * Folds lazy backlog items into a map from cluster name to CockpitEntry. The map is held
     * through getReduce and setReduce and is a TreeMap ordered by TagComparator, so its values
     * come out already sorted for display.
     */
    private ReduceOperation<Map<String, CockpitEntry>, ILazyContentMapper<BurndownContent>> reducer = new ReduceOperation<Map<String, CockpitEntry>, ILazyContentMapper<BurndownContent>>()
    {
        // Orders tag names case-insensitively after turning each slash into space-slash-space,
        // which places children right after their parent. Raw order is "a" < "a-c" < "a/b", but
        // spaced order is "a" < "a / b" < "a-c", because a space sorts below '-'. Tags that differ
        // only in case compare equal, so the TreeMap merges them into one entry under the first
        // name it sees. A null sorts as the empty string.
        class TagComparator implements Comparator<String>, Serializable
        {
            private static final long serialVersionUID = 1L;

            @Override
            public int compare(String s1, String s2)
            {
                String ns1 = "";
                String ns2 = "";

                if (s1 != null)
                {
                    // The spaced form is cached per raw tag because compare runs several times for
                    // every tree insertion and lookup.
                    ns1 = tagCache.get(s1);

                    if (ns1 == null)
                    {
                        ns1 = s1.replaceAll("/", " / ");
                        tagCache.put(s1, ns1);
                    }
                }

                if (s2 != null)
                {
                    ns2 = tagCache.get(s2);

                    if (ns2 == null)
                    {
                        ns2 = s2.replaceAll("/", " / ");
                        tagCache.put(s2, ns2);
                    }
                }

                return String.CASE_INSENSITIVE_ORDER.compare(ns1, ns2);
            }
        }

        private static final long serialVersionUID = 1L;

        // Shared by every TagComparator this reducer creates, including the ones built in
        // splitTagsForHierarchy, so each raw tag is reformatted once while the reducer lives.
        private HashMap<String, String> tagCache = new HashMap<String, String>();

        private IStatusControl getStatusControl()
        {
            return getWorkspaceConfig().getStatusControl();
        }

        // An item counts as done when the workspace's status control treats the value of its
        // status field as final.
        private boolean isFinalStatus(ILazyContentMapper<BurndownContent> lazy)
        {
            return getStatusControl().isFinalStatus(lazy.getString("status"));
        }

        @Override
        public void operation(ILazyContentMapper<BurndownContent> lazy)
        {
            // The sorted map is created on the first item, and later items add to that same map.
            if (getReduce() == null) setReduce(new TreeMap<String, CockpitEntry>(new TagComparator()));

            // Every item contributes to the root entry, so the root row totals the whole backlog.
            sum(CockpitEntry.ROOT, lazy);

            // The clustering field holds the item's tags; each tag is expanded with its ancestors
            // so that parent rows total their whole subtree.
            Set<String> tags = splitTagsForHierarchy(Tagging.getTags(lazy.getString("clustering")));

            if (!tags.isEmpty())
            {
                for (String c : tags)
                {
                    sum(c, lazy);
                }
            }
            else
            {
                // Items without any tag are gathered under the EMPTY entry instead.
                sum(CockpitEntry.EMPTY, lazy);
            }
        }

        // Returns each tag plus every prefix that ends before one of its slashes, so "a/b/c"
        // yields "a/b/c", "a/b" and "a". The TreeSet drops repeats, so an item tagged both "a/b"
        // and "a/c" is added to "a" only once.
        private Set<String> splitTagsForHierarchy(Set<String> tags)
        {
            Set<String> splitTags = new TreeSet<String>(new TagComparator());

            Iterator<String> it = tags.iterator();

            while (it.hasNext())
            {
                String tag = it.next();

                splitTags.add(tag);

                while (tag.contains("/"))
                {
                    // Each pass cuts at the last slash and climbs one level; the loop ends when no
                    // slash remains.
                    tag = tag.substring(0, tag.lastIndexOf("/"));

                    splitTags.add(tag);
                }
            }

            return splitTags;
        }

        // Adds one item's figures to the entry called name, creating that entry on first use and
        // storing it under its own name. Hours, spent hours and story points come straight from
        // the item's fields. Remaining and forecast hours are derived by the backlog provider,
        // which receives the stored remaining value as input. Story points are also added to the
        // done total, but only when the item's status is final, so storyPointsDone over
        // storyPoints gives the completed share.
        private void sum(String name, ILazyContentMapper<BurndownContent> lazy)
        {
            CockpitEntry d = getReduce().get(name);

            if (d == null)
            {
                d = new CockpitEntry(name);
                getReduce().put(d.getName(), d);
            }

            //Aufwand
            d.setHours(Numbers.sum(d.getHours(), lazy.getFloat("hours")));

            //Aufwand geleistet
            d.setHoursSpent(Numbers.sum(d.getHoursSpent(), lazy.getFloat("hoursSpent")));

            //Aufwand verbleibend
            d.setHoursRemaining(Numbers.sum(d.getHoursRemaining(), contentProvider.getHoursRemaining(lazy, lazy.getFloat("hoursRemaining"))));

            //Aufwand Forecast
            d.setHoursTotal(Numbers.sum(d.getHoursTotal(), contentProvider.getHoursTotal(lazy)));

            //Story Points
            d.setStoryPoints(Numbers.sum(d.getStoryPoints(), lazy.getFloat("storyPoints")));

            //Story Points Done
            if (isFinalStatus(lazy)) d.setStoryPointsDone(Numbers.sum(d.getStoryPointsDone(), lazy.getFloat("storyPoints")));
        }
    };

    public CockpitContentProvider()
    {
        super();
    }

    /**
     * Clears the cached rows together with the backlog's state, so the next getList aggregates
     * fresh items.
     */
    @Override
    public void detach()
    {
        contentProvider.detach();
        dashboardList = null;
    }

    @Override
    public String getContentId()
    {
        return contentProvider.getContentId();
    }

    @Override
    public String getContentPath()
    {
        return contentProvider.getContentPath();
    }

    @Override
    public Scope getContentScope()
    {
        return contentProvider.getContentScope();
    }

    @Override
    public Scope getCurrentContentScope()
    {
        return contentProvider.getCurrentContentScope();
    }

    @Override
    public Scope getDefaultContentScope()
    {
        return contentProvider.getDefaultContentScope();
    }

    @Override
    public int getIndexOf(String contentId)
    {
        return 0;
    }

    /**
     * Asks the application's access manager whether the session user may read the backlog's
     * workspace. Any exception is treated as no permission.
     */
    private boolean isAllowedToRead()
    {
        IAccessManager accessMgr = DatenlaborApplication.get().getAccessManager();

        try
        {
            return accessMgr.isAllowedTo(IAccessManager.Operation.READ, contentProvider.getWorkspaceName(), DatenlaborSession.get()
                    .getUser());
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Aggregates only when no list is cached. Without read permission, or when the reduce result
     * is null or empty, an empty list is cached instead. When there are exactly two entries, the
     * second is removed. The root's spaced key " / " starts with a space, so it sorts ahead of
     * names beginning with a letter or digit. The lone other row, whether a single tag or EMPTY,
     * then holds every item and repeats the root's totals. The removal leaves one entry, so it
     * does not happen again on later calls.
     */
    public List<CockpitEntry> getList()
    {
        if (dashboardList == null && isAllowedToRead())
        {
            // The returned map is keyed by cluster name and sorted by TagComparator, so its values
            // are already in display order.
            Map<String, CockpitEntry> reduce = reducer.reduce(contentProvider.getLazyList());

            if (reduce != null && !reduce.isEmpty()) dashboardList = new ArrayList<CockpitEntry>(reduce.values());
            else
                dashboardList = new ArrayList<CockpitEntry>();
        }
        else if (dashboardList == null)
        {
            dashboardList = new ArrayList<CockpitEntry>();
        }

        //hide the only entry below root
        if (dashboardList.size() == 2) dashboardList.remove(1);

        return dashboardList;
    }

    @Override
    public int getMessageCount()
    {
        return contentProvider.getMessageCount();
    }

    @Override
    public String getNextContentId(String contentId)
    {
        return null;
    }

    @Override
    public String getPrevContentId(String contentId)
    {
        return null;
    }

    public ProductBacklogContentProvider getProductBacklogContentProvider()
    {
        return contentProvider;
    }

    @Override
    public IQuery getSearchQuery()
    {
        return contentProvider.getSearchQuery();
    }

    @Override
    public int getSearchQueryLimit()
    {
        return contentProvider.getSearchQueryLimit();
    }

    @Override
    public String getSearchQueryString()
    {
        return contentProvider.getSearchQueryString();
    }

    /**
     * Counts cockpit rows, not backlog items, and builds the row list if it is not cached yet.
     */
    @Override
    public int getSearchResultCount()
    {
        return getList().size();
    }

    @Override
    public IQuery getSelectQuery()
    {
        return contentProvider.getSelectQuery();
    }

    @Override
    public int getSelectQueryLimit()
    {
        return contentProvider.getSelectQueryLimit();
    }

    @Override
    public Scope getSelectQueryScope()
    {
        return contentProvider.getSelectQueryScope();
    }

    public List<String> getStructure()
    {
        return contentProvider.getStructure();
    }

    @Override
    public IWorkspaceConfig getWorkspaceConfig()
    {
        return contentProvider.getWorkspaceConfig();
    }

    @Override
    public Locale getWorkspaceLocale()
    {
        return contentProvider.getWorkspaceLocale();
    }

    @Override
    public String getWorkspaceName()
    {
        return contentProvider.getWorkspaceName();
    }

    @Override
    public boolean hasContent()
    {
        return contentProvider.hasContent();
    }

    @Override
    public boolean isContentModified()
    {
        return contentProvider.isContentModified();
    }

    /**
     * Reports attached only while the backlog provider is attached and the row list is cached; if
     * either is missing, it reports detached.
     */
    public boolean isDetached()
    {
        return !contentProvider.isDetached() && dashboardList != null ? false : true;
    }

    @Override
    public boolean isLoadStructure()
    {
        return contentProvider.isLoadStructure();
    }

    public boolean isManualDetach()
    {
        return contentProvider.isManualDetach();
    }

    @Override
    public boolean isSoftRemovalContent()
    {
        return contentProvider.isSoftRemovalContent();
    }

    @Override
    public boolean isSpeedMode()
    {
        return contentProvider.isSpeedMode();
    }

    @Override
    public Iterator<CockpitEntry> iterator()
    {
        return getList().iterator();
    }

    @Override
    public Iterator<? extends CockpitEntry> iterator(long first, long count)
    {
        return iterator();
    }

    @Override
    public <F> void loadContentColumn(String field, boolean ignoreSearchFormula, boolean excludeFieldFromSearchFormula,
            Class<F> fieldClass, Collection<F> result)
    {
        contentProvider.loadContentColumn(field, ignoreSearchFormula, excludeFieldFromSearchFormula, fieldClass, result);
    }

    /**
     * Drops the cached rows along with detaching the backlog, so the next getList aggregates
     * again.
     */
    public void manualDetach()
    {
        contentProvider.manualDetach();
        dashboardList = null;
    }

    /**
     * Wraps the entry in a plain Model, which keeps the entry object itself instead of reloading
     * it after detach.
     */
    @Override
    public IModel<CockpitEntry> model(CockpitEntry object)
    {
        return new Model<CockpitEntry>(object);
    }

    /**
     * If the reset leaves the backlog detached, the cached rows are dropped too, so they are
     * rebuilt for the new query.
     */
    @Override
    public void resetSearch()
    {
        contentProvider.resetSearch();

        if (contentProvider.isDetached()) manualDetach();
    }

    @Override
    public void setContentId(IContentId contentId)
    {
        contentProvider.setContentId(contentId);
    }

    @Override
    public void setContentId(String id)
    {
        contentProvider.setContentId(id);
    }

    @Override
    public void setContentPath(IContentPath contentPath)
    {
        contentProvider.setContentPath(contentPath);
    }

    @Override
    public void setContentPath(String path)
    {
        contentProvider.setContentPath(path);
    }

    @Override
    public void setContentScope(IModel<Scope> scope)
    {
        contentProvider.setContentScope(scope);
    }

    @Override
    public void setContentScope(Scope scope)
    {
        contentProvider.setContentScope(scope);
    }

    @Override
    public void setDefaultContentScope(Scope scope)
    {
        contentProvider.setDefaultContentScope(scope);
    }

    @Override
    public void setLoadStructure(boolean loadStructure)
    {
        contentProvider.setLoadStructure(loadStructure);
    }

    @Override
    public void setManualDetach(boolean manualDetach)
    {
        contentProvider.setManualDetach(manualDetach);
    }

    @Override
    public void setSearchQuery(IModel<String> query)
    {
        contentProvider.setSearchQuery(query);
    }

    @Override
    public void setSearchQuery(IQuery query)
    {
        contentProvider.setSearchQuery(query);
    }

    @Override
    public void setSearchQuery(String query)
    {
        contentProvider.setSearchQuery(query);
    }

    @Override
    public void setSearchQueryLimit(int maxResultEntries)
    {
        contentProvider.setSearchQueryLimit(maxResultEntries);
    }

    @Override
    public void setSelectQuery(IQuery query)
    {
        contentProvider.setSelectQuery(query);
    }

    @Override
    public void setSelectQueryLimit(int maxResultEntries)
    {
        contentProvider.setSelectQueryLimit(maxResultEntries);
    }

    @Override
    public void setSelectQueryScope(IModel<Scope> queryScope)
    {
        contentProvider.setSelectQueryScope(queryScope);
    }

    @Override
    public void setSelectQueryScope(Scope queryScope)
    {
        contentProvider.setSelectQueryScope(queryScope);
    }

    @Override
    public void setSoftRemovalContent(boolean softRemovalContent)
    {
        contentProvider.setSoftRemovalContent(softRemovalContent);
    }

    @Override
    public void setSpeedMode(boolean speed)
    {
        contentProvider.setSpeedMode(speed);
    }

    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName)
    {
        contentProvider.setWorkspaceName(workspaceName);
    }

    @Override
    public void setWorkspaceName(String workspaceName)
    {
        contentProvider.setWorkspaceName(workspaceName);
    }

    /**
     * Like getSearchResultCount, this counts aggregated rows and triggers aggregation when nothing
     * is cached.
     */
    @Override
    public long size()
    {
        return getList().size();
    }

    @Override
    public int size(String contentId)
    {
        return 0;
    }
}
