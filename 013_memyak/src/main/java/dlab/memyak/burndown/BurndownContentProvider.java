/*
 * Adapts a lazy content provider of burndown items into a provider of BurndownSprint rows. Query,
 * scope, paging and workspace calls pass to the wrapped provider. The sprint list and statistics
 * come from a BurndownData built lazily over that provider and cached until a detach. The current
 * sprint is read from a BurndownConfig loaded through a model keyed by workspace name, and it is
 * written back through BurndownConfigService. Most setters drop the own caches when the wrapped
 * provider reports itself detached, so the next read rebuilds the sprint data.
 */
package dlab.memyak.burndown;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.api.memyak.content.IContentProvider;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.query.Query;
import dlab.memyak.MemyakApplication;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.view.ContentProvider;
import dlab.util.arg.Arg;
import dlab.web.session.DatenlaborSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class BurndownContentProvider implements IContentProvider<BurndownSprint>
{
    private static final long serialVersionUID = 1L;

    /**
     * Source of the burndown items; delegated calls and BurndownData both read from it.
     */
    private ILazyContentProvider<BurndownContent> contentProvider;

    /**
     * Transient, so it is null after deserialization, and getBurndownConfigService recreates it on
     * demand.
     */
    private transient BurndownConfigService configService;

    /**
     * Only holds the text last read by getCurrentSprintNumber; manualDetach clears it.
     */
    private transient String currentSprint;

    /**
     * When true, detach() does nothing, and caches persist until manualDetach is called directly.
     */
    private boolean manualDetach;

    /**
     * Built on first use from contentProvider; null here is what isDetached reports as detached.
     */
    private BurndownData burndownData;

    /**
     * The inner model asks the wrapped provider for the workspace name on every read, so the
     * config follows the current workspace rather than the one at construction.
     */
    private BurndownConfigModel burndownConfigModel = new BurndownConfigModel(new Model<String>()
    {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            return getWorkspaceName();
        }
    });

    /**
     * Selects children whose burndownEnabled is true and passes -1 as the select limit. These
     * setters must run after contentProvider is assigned, because each one delegates to it.
     */
    public BurndownContentProvider()
    {
        contentProvider = new ContentProvider<BurndownContent>(BurndownContent.class);

        setSelectQueryScope(Scope.CHILDREN);
        setSelectQuery(new Query("burndownEnabled", Boolean.TRUE));
        setSelectQueryLimit(-1);

        setSelectQueryLimit(-1);
    }

    /**
     * This constructor does not set the select query.
     */
    public BurndownContentProvider(ILazyContentProvider<BurndownContent> contentProvider)
    {
        // A null provider is rejected at once instead of failing on first use.
        Arg.notNull(contentProvider, "contentProvider");
        this.contentProvider = contentProvider;
    }

    /**
     * Outside manual-detach mode, normal mode always drops the caches. Speed mode drops them only
     * when the content was modified, so sprint data survives across requests while nothing
     * changes.
     */
    public void detach()
    {
        if (!isManualDetach())
        {
            if (isSpeedMode())
            {
                if (isContentModified())
                {
                    manualDetach();
                }
            }
            else
            {
                manualDetach();
            }
        }
    }

    /**
     * This and the other statistic getters rebuild BurndownData through getBurndownData if it was
     * dropped.
     */
    public float getAverageVelocity()
    {
        return getBurndownStatistic().getAvgVelocity();
    }

    private BurndownConfigService getBurndownConfigService()
    {
        if (configService == null)
        {
            configService = new BurndownConfigService();
        }

        return configService;
    }

    public BurndownData getBurndownData()
    {
        if (burndownData == null)
        {
            burndownData = new BurndownData(contentProvider);
        }

        return burndownData;
    }

    public BurndownStatistic getBurndownStatistic()
    {
        return getBurndownData().getBurndownStatistic();
    }

    public String getContentId()
    {
        return contentProvider.getContentId();
    }

    public String getContentPath()
    {
        return contentProvider.getContentPath();
    }

    public Scope getContentScope()
    {
        return contentProvider.getContentScope();
    }

    public Scope getCurrentContentScope()
    {
        return contentProvider.getCurrentContentScope();
    }

    public String getCurrentSprint()
    {
        return burndownConfigModel.getObject().getCurrentSprint();
    }

    /**
     * Returns 0 when no current sprint is set or no number can be extracted from it. The text it
     * reads is also stored in currentSprint.
     */
    public int getCurrentSprintNumber()
    {
        currentSprint = getCurrentSprint();

        if (currentSprint != null)
        {
            Integer _currentSprintNumber = SprintNumber.extractSprintNumberSilent(currentSprint);

            if (_currentSprintNumber != null)
            {
                return _currentSprintNumber;
            }
        }

        return 0;
    }

    public Scope getDefaultContentScope()
    {
        return contentProvider.getDefaultContentScope();
    }

    /**
     * Id-based navigation is not offered: this method and the next and previous lookups throw
     * UnsupportedOperationException.
     */
    public int getIndexOf(String contentId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike detach, this refreshes only in speed mode with modified content. In normal mode the
     * cached sprint data is returned until something detaches.
     */
    public List<BurndownSprint> getList()
    {
        if (!isManualDetach())
        {
            if (isSpeedMode() && isContentModified())
            {
                manualDetach();
            }
        }

        return getBurndownData().getSprintList();
    }

    public float getMaxStoryPointsToDeliverInSprint()
    {
        return getBurndownStatistic().getMaxPointsToDeliverInSprint();
    }

    public int getMessageCount()
    {
        return contentProvider.getMessageCount();
    }

    public String getNextContentId(String contentId)
    {
        throw new UnsupportedOperationException();
    }

    public String getPrevContentId(String contentId)
    {
        throw new UnsupportedOperationException();
    }

    public IQuery getSearchQuery()
    {
        return contentProvider.getSearchQuery();
    }

    public int getSearchQueryLimit()
    {
        return contentProvider.getSearchQueryLimit();
    }

    public String getSearchQueryString()
    {
        return contentProvider.getSearchQueryString();
    }

    public int getSearchResultCount()
    {
        return contentProvider.getSearchResultCount();
    }

    public IQuery getSelectQuery()
    {
        return contentProvider.getSelectQuery();
    }

    public int getSelectQueryLimit()
    {
        return contentProvider.getSelectQueryLimit();
    }

    public Scope getSelectQueryScope()
    {
        return contentProvider.getSelectQueryScope();
    }

    public List<String> getStructure()
    {
        return contentProvider.getStructure();
    }

    public float getTotalPointsDelivered()
    {
        return getBurndownStatistic().getTotalPointsDelivered();
    }

    public float getTotalPointsDelivererdInInterval()
    {
        return getBurndownStatistic().getTotalPointsDeliveredInInterval();
    }

    public float getTotalPointsToDeliver()
    {
        return getBurndownStatistic().getTotalPointsToDeliver();
    }

    public float getWorkCompletedFraction()
    {
        return getBurndownStatistic().getWorkCompletedFraction();
    }

    public IWorkspaceConfig getWorkspaceConfig()
    {
        return contentProvider.getWorkspaceConfig();
    }

    public Locale getWorkspaceLocale()
    {
        return contentProvider.getWorkspaceLocale();
    }

    public String getWorkspaceName()
    {
        return contentProvider.getWorkspaceName();
    }

    /**
     * Comes from the application, not from the wrapped provider.
     */
    public IWorkspaceService<?, ?> getWorkspaceService()
    {
        return MemyakApplication.get().getWorkspaceService();
    }

    /**
     * Based on the wrapped provider's message count, not on the sprint list.
     */
    public boolean hasContent()
    {
        if (getMessageCount() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isContentModified()
    {
        return contentProvider.isContentModified();
    }

    /**
     * Reflects only this provider's own cache, independently of whether the wrapped provider is
     * detached.
     */
    public boolean isDetached()
    {
        if (burndownData == null)
        {
            return true;
        }

        return false;
    }

    public boolean isLoadStructure()
    {
        return contentProvider.isLoadStructure();
    }

    public boolean isManualDetach()
    {
        return manualDetach;
    }

    public boolean isSoftRemovalContent()
    {
        return contentProvider.isSoftRemovalContent();
    }

    public boolean isSpeedMode()
    {
        return contentProvider.isSpeedMode();
    }

    public Iterator<BurndownSprint> iterator()
    {
        return getList().iterator();
    }

    /**
     * Clamps a negative first to 0 and the end to the list size: with 5 sprints, first 3 and count
     * 10 give subList(3, 5). A first beyond the list size makes subList throw.
     */
    public Iterator<? extends BurndownSprint> iterator(long first, long count)
    {
        List<? extends BurndownSprint> _list = getList();

        int _first = (int) (first < 0 ? 0 : first);
        int _last = (int) (((_first + count) <= _list.size()) ? _first + count : _list.size());

        return _list.subList(_first, _last).iterator();
    }

    public <F> void loadContentColumn(String field, boolean ignoreSearchFormula, boolean excludeFieldFromSearchFormula, Class<F> fieldClass, Collection<F> result)
    {
        contentProvider.loadContentColumn(field, ignoreSearchFormula, excludeFieldFromSearchFormula, fieldClass, result);
    }

    /**
     * Resets the wrapped provider first, then drops the config service, sprint text and sprint
     * data and detaches the config model, so the next read reloads the config and rebuilds
     * BurndownData. It ignores the manualDetach flag.
     */
    public void manualDetach()
    {
        contentProvider.manualDetach();

        configService = null;
        currentSprint = null;
        burndownData = null;

        burndownConfigModel.detach();
    }

    /**
     * A plain Model holds the sprint object itself, so the sprint is kept with the model instead
     * of being reloaded.
     */
    public IModel<BurndownSprint> model(BurndownSprint object)
    {
        return new Model<BurndownSprint>(object);
    }

    /**
     * This method and most setters below follow one pattern: delegate first, then drop the own
     * caches if the wrapped provider now reports itself detached, so sprint data is rebuilt
     * whenever the wrapped provider discarded its state.
     */
    public void resetSearch()
    {
        contentProvider.resetSearch();

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentId(IContentId contentId)
    {
        contentProvider.setContentId(contentId);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentId(String contentId)
    {
        contentProvider.setContentId(contentId);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentPath(IContentPath contentPath)
    {
        contentProvider.setContentPath(contentPath);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentPath(String contentPath)
    {
        contentProvider.setContentPath(contentPath);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentScope(IModel<Scope> scope)
    {
        contentProvider.setContentScope(scope);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setContentScope(Scope scope)
    {
        contentProvider.setContentScope(scope);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    /**
     * Loads the config through the model and sets the new sprint on it. It then stores the config
     * with the current DatenlaborSession's user, locale and time zone and the current workspace
     * name.
     */
    public void setCurrentSprint(String sprint)
    {
        IContentNodeRequest<BurndownConfig> _request = new ContentNodeRequest<BurndownConfig>();
        _request.setContentClass(BurndownConfig.class);
        ((IContentNodeRequest) _request).setContent(burndownConfigModel.getObject());
        _request.getContent().setCurrentSprint(sprint);
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setUserLocale(DatenlaborSession.get().getLocale());
        _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        _request.setWorkspaceName(getWorkspaceName());

        getBurndownConfigService().store(_request, null);

        // Drops the cached config and sprint data, so the next read sees the stored sprint.
        manualDetach();
    }

    /**
     * Unlike the other setters, this one never triggers manualDetach.
     */
    public void setDefaultContentScope(Scope scope)
    {
        contentProvider.setDefaultContentScope(scope);
    }

    public void setLoadStructure(boolean loadStructure)
    {
        contentProvider.setLoadStructure(loadStructure);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    /**
     * Besides setting the flag, this drops the caches if the wrapped provider is detached; it does
     * not detach the wrapped provider itself.
     */
    public void setManualDetach(boolean manualDetach)
    {
        this.manualDetach = manualDetach;

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSearchQuery(IModel<String> query)
    {
        contentProvider.setSearchQuery(query);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSearchQuery(IQuery query)
    {
        contentProvider.setSearchQuery(query);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSearchQuery(String query)
    {
        contentProvider.setSearchQuery(query);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSearchQueryLimit(int maxResultEntries)
    {
        contentProvider.setSearchQueryLimit(maxResultEntries);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSelectQuery(IQuery query)
    {
        contentProvider.setSelectQuery(query);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSelectQueryLimit(int maxResultEntries)
    {
        contentProvider.setSelectQueryLimit(maxResultEntries);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSelectQueryScope(IModel<Scope> queryScope)
    {
        contentProvider.setSelectQueryScope(queryScope);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSelectQueryScope(Scope queryScope)
    {
        contentProvider.setSelectQueryScope(queryScope);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSoftRemovalContent(boolean softRemovalContent)
    {
        contentProvider.setSoftRemovalContent(softRemovalContent);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setSpeedMode(boolean speed)
    {
        contentProvider.setSpeedMode(speed);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setWorkspaceName(IWorkspaceName workspaceName)
    {
        contentProvider.setWorkspaceName(workspaceName);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public void setWorkspaceName(String workspaceName)
    {
        contentProvider.setWorkspaceName(workspaceName);

        if (contentProvider.isDetached())
        {
            manualDetach();
        }
    }

    public long size()
    {
        return getList().size();
    }

    /**
     * Ignores contentId and returns the number of sprints.
     */
    public int size(String contentId)
    {
        return (int) size();
    }

}
