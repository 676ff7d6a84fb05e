package dlab.memyak.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.ILazyContentListTaggingRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.IOrderableContent;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.util.SortOrder;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.LazyContentListTaggingRequest;
import dlab.content.query.Query;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reusable data provider. Provides a list of lazy mapping content nodes to the data view component. Detached (e.g. the
 * list is reloaded from the content manager) upon detach request or, in speed mode, when the most recent user action
 * has changed. Provides Memyak-specific scopes, content location (id and path), lazy content mapping and lazy
 * searching and sorting.
 */
public class ContentProvider<T extends Serializable> implements ILazyContentProvider<T>, IOrderableContent {

    /*
     * ----- Static Fields -----
     */

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Logger */
    private static final Logger logger = LoggerFactory.getLogger(ContentProvider.class);

    /*
     * ----- Member Fields -----
     */

    /** Content class, as given to the constructor. */
    private Class<T> contentClass;

    /** Content node id where to start the search. Defaults to null. */
    private IContentId contentId;

    /** Content node path where to start the search. Defaults to "/", the whole workspace. */
    private IContentPath contentPath;

    /** Current search formula. Defaults to null. */
    private IModel<IQuery> searchQuery;

    /** Current search formula as text. Defaults to null. */
    private IModel<String> searchQueryString;

    /** Potential maximum result entries. Defaults to -1, no maximum (negative equals no maximum). */
    private int searchQueryLimit = -1;

    /** Maximum result entries of the select query. Defaults to 0. */
    private int selectQueryLimit;

    /** List of loaded lazy mapping content nodes. Defaults to null and therefore detached. */
    private List<? extends ILazyContentMapper<T>> lazyLoadedContentList;

    /** List of loaded content node paths. Defaults to null and therefore detached. */
    private List<String> loadedStructureList;

    /** Load content paths. Defaults to false. */
    private boolean loadStructure;

    /** Marker indicating whether the list needs to be sorted. Defaults to null and will always sort on first load. */
    private String sorting;

    /** Scope of the select query. Defaults to DESCENDANTS. */
    private IModel<Scope> queryScope;

    /** Current scope of the search. Defaults to CHILDREN. */
    private IModel<Scope> scope;

    /** Default scope if the current scope current is lost. Defaults to CHILDREN. */
    private IModel<Scope> defaultScope;

    /** Flag the data provider whether soft removed content is wanted or not. Defaults to false. */
    private boolean softRemovalContent;

    /** Order how the load data is sorted. Defaults to an empty ordering. */
    private LinkedHashMap<String, SortOrder> ordering;

    /** The workspace name. Defaults to null. */
    private IWorkspaceName workspaceName;

    /** The workspace configuration. Defaults to null. */
    private transient IWorkspaceConfig workspaceConfig;

    /** The workspace locale. Defaults to null. */
    private transient Locale workspaceLocale;

    /** The select query. Defaults to null (i.e. everything). */
    private IQuery selectQuery;

    /** Flag the data provider that a list reload is only allowed on user's request. Defaults to false. */
    private boolean manualDetach;

    /** Flag the data provider that a list reload is not always necessary. Defaults to true. */
    private boolean speedMode = true;

    /**
     * Date and user of the most recent action, which can modify the node list (e.g. create, update, delete, move,
     * restore). The activity is used to decide whether a list reload is necessary or not, when {@link #speedMode} is
     * set to true. If a reload take place the content provider will cache the most recent action.
     */
    private IActivity mostRecentAction;

    /*
     * ----- Constructors -----
     */

    /**
     * Constructor. Constructs an unloaded provider.
     * 
     * @param contentClass
     *            type of content data
     */
    public ContentProvider(Class<T> contentClass) {
        // Nothing else is set here; the lists stay null, so the first access loads.
        this.contentClass = contentClass;
    }

    /*
     * ----- Business Methods -----
     */

    /**
     * Detaches the content list with enabled {@link #isSpeedMode() speed mode}. The detach is always performed when no
     * more sophisticated strategy is selected.
     */
    @Override
    public void detach() {
        // --- Manual detach ? ---
        if (!isManualDetach()) {
            // --- Speed mode enabled ? ---
            if (isSpeedMode()) {
                // --- Cached content modified ? ---
                if (isContentModified()) {
                    // --- Detach cached content ---
                    manualDetach();
                }
            }
            // --- Speed mode disabled ? ---
            else {
                // --- Detach cached content ---
                manualDetach();
            }
        }
    }

    /**
     * Gets the content class.
     * 
     * @return class of content nodes
     */
    public Class<T> getContentClass() {
        // Returns the class as given to the constructor, possibly null.
        return contentClass;
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getContentId()
     */
    @Override
    public String getContentId() {
        // Null when no id has been set.
        return contentId != null ? contentId.getContentId() : null;
    }

    /**
     * Gets the current content manager.
     * 
     * @return content manager
     */
    private IContentManager<?, ?> getContentManager() {
        // The manager is looked up again on each call, not stored in the provider.
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getContentPath()
     */
    @Override
    public String getContentPath() {
        // --- Content path provided ? ---
        return contentPath != null && StringUtils.isNotEmpty(contentPath.getContentPath()) ? contentPath.getContentPath()
                : "/";
    }

    /**
     * @see dlab.api.content.service.IScopedContent#getContentScope()
     */
    @Override
    public Scope getContentScope() {
        // --- Is scope model not yet set ? ---
        if (scope == null) {
            // --- Set default scope ---
            setContentScope(getDefaultContentScope());
        }
        // --- Is scope object not yet set ? ---
        if (scope.getObject() == null) {
            // --- Set default scope ---
            setContentScope(getDefaultContentScope());
        }
        // --- Provide the desired scope (which is somehow important) ---
        return scope.getObject();
    }

    /**
     * Gets the current scope. Adjusts the desired scope if a search query is present, since how will a search work upon
     * a children level. Search is supposed to work recursively, hence descendants will be used in either case.
     * 
     * @return the current scope
     */
    @Override
    public Scope getCurrentContentScope() {
        // --- Does a search query exists ? ---
        if ((getSearchQuery() != null && !getSearchQuery().isEmpty()) || StringUtils.isNotEmpty(getSearchQueryString())) {
            // A present search query or search text always widens the scope to DESCENDANTS,
            // whatever scope was set, because a search is meant to run recursively.
            return Scope.DESCENDANTS;
        }

        // --- Search formula is not available, use set scope ---
        return getContentScope();
    }

    /**
     * @see dlab.api.content.service.IScopedContent#getDefaultContentScope()
     */
    @Override
    public Scope getDefaultContentScope() {
        // --- Is defaultScope not yet set ? ---
        if (defaultScope == null) {
            // --- provide default = CHILDREN scope ---
            return Scope.CHILDREN;
        }
        // --- Is defaultScope object not yet set ? ---
        if (defaultScope.getObject() == null) {
            // --- provide default = CHILDREN scope ---
            return Scope.CHILDREN;
        }
        // --- Provide the desired scope (which is somehow important) ---
        return defaultScope.getObject();
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getIndexOf(java.lang.String)
     */
    @Override
    public int getIndexOf(String contentId) {
        // --- Is a content id provided ? ---
        if (StringUtils.isNotEmpty(contentId)) {
            // --- Get the currently loaded content list ---
            List<ILazyContentMapper<T>> loadedList = getLazyList();

            // -1 means not found; the loop stops at the first match, so with duplicate ids the
            // lowest index wins.
            int foundIndex = -1;
            // A failed load leaves an empty list here, so an unknown or unloadable id yields -1
            // instead of an exception.
            int loadedSize = loadedList.size();

            // --- Iterate over the content list (or until the id is found) ---
            for (int searchIndex = 0; foundIndex == -1 && searchIndex < loadedSize; searchIndex++) {
                // --- Compare the content id ---
                String currentId = StringUtils.toString(loadedList.get(searchIndex).getContentId());
                // --- Do the ids match ? ---
                if (currentId.equals(contentId)) {
                    // --- Yes, found it ---
                    foundIndex = searchIndex;
                }
            }

            // --- Provide the found index ---
            return foundIndex;
        }

        // --- No index found ---
        return -1;
    }

    /**
     * Gets the lazy mapping content nodes. If the list is detached then it will be reloaded from the content manager.
     * The order is given by the order object of this class.
     * 
     * @return list of lazy mapping content nodes
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ILazyContentMapper<T>> getLazyList() {
        // --- Manual detach ? ---
        if (!isManualDetach() && isSpeedMode() && isContentModified()) {
            // --- Detach cached content ---
            manualDetach();
        }

        // --- Is content not detached and need resorting and is sorting available ? ---
        if (!isDetached() && needsSorting()) {
            // --- Order the content list ---
            getContentManager().orderLazyContentList(lazyLoadedContentList, getOrdering(),
                    DatenlaborSession.get().getLocale());
        }
        // --- Is content detached ? ---
        else if (isDetached()) {
            // --- Load the content list from the content manager ---
            try {
                // A failed load is logged and leaves the provider detached, so a later call loads
                // again.
                load(true);
            }
            // --- Gee what happened ? ---
            catch (Throwable t) {
                // --- Log the error ---
                logger.error("Failure when trying to get the content list from the " + ContentProvider.class, t);
            }
        }

        // --- Provide loaded content vector ---
        return lazyLoadedContentList != null ? (List<ILazyContentMapper<T>>) (List) lazyLoadedContentList
                : new ArrayList<ILazyContentMapper<T>>();
    }

    /**
     * Gets the number of content nodes. If the content list is unloaded the content manager will be called to determine
     * the count.
     * 
     * @return number of content nodes
     */
    @Override
    public int getMessageCount() {
        // Counting with load(false) only asks for the size; the lists stay as the empty ArrayLists
        // set at the start of load, so isDetached() turns false and a later getLazyList() returns
        // that empty list without reloading unless something detaches in between.
        try {
            // --- Are all content nodes loaded ? ---
            if (lazyLoadedContentList != null) {
                // --- Just count the list ---
                return lazyLoadedContentList.size();
            }

            // --- Node list not available, so get load list count from content manager ---
            return load(false);
        }
        // --- Gee what happened ? ---
        catch (Throwable t) {
            // --- Log the error ---
            logger.error("Failure when trying to determine the number of nodes " + ContentProvider.class, t);

            // --- No content count determined ---
            return 0;
        }
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getNextContentId(java.lang.String)
     */
    @Override
    public String getNextContentId(String contentId) {
        // --- Find the index of this content id ---
        int index = getIndexOf(contentId);

        // --- Get the currently loaded content list ---
        List<ILazyContentMapper<T>> loadedList = getLazyList();

        // --- Does any next content node exists ? ---
        if (index >= 0 && index < size() - 1) {
            // --- Yes, provide the content id of the next content ---
            return StringUtils.toString(loadedList.get(index + 1).getContentId());
        }

        // --- No next content found (eather a wrong id was given, or the last content node has been specified) ---
        return null;
    }

    /**
     * Gets current ordering of the returned results. An empty ordering object means the returned results may not be
     * ordered.
     * 
     * @return current ordering inner order
     */
    public LinkedHashMap<String, SortOrder> getOrdering() {
        // --- Is ordering not yet initialized ? ---
        if (ordering == null) {
            // --- Initialize ordering vector with size of five ---
            ordering = new LinkedHashMap<String, SortOrder>(5);
        }

        // --- Provide ordering object ---
        return ordering;
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getPrevContentId(java.lang.String)
     */
    @Override
    public String getPrevContentId(String contentId) {
        // --- Find the index of this content id ---
        int index = getIndexOf(contentId);

        // --- Get the currently loaded content list ---
        List<ILazyContentMapper<T>> loadedList = getLazyList();

        // --- Does any previous content node exists ? ---
        if (index > 0) {
            // --- Yes, provide the content id of the previous content ---
            return StringUtils.toString(loadedList.get(index - 1).getContentId());
        }

        // --- No previous content found (i.e. the first content node has been specified) ---
        return null;
    }

    /**
     * Gets the current query manager.
     * 
     * @return query manager
     */
    private IQueryManager<?, ?> getQueryManager() {
        // Reached through the content manager's node manager on each call.
        return getContentManager().getNodeManager().getQueryManager();
    }

    /**
     * Gets the current search query.
     * 
     * @return search query or null
     */
    public IQuery getSearchQuery() {
        // --- Return current search query (may be null) ---
        return searchQuery != null ? searchQuery.getObject() : null;
    }

    /**
     * Gets the maximum number of search result entries.
     * 
     * @return search query limit
     */
    public int getSearchQueryLimit() {
        // Negative means no maximum.
        return searchQueryLimit;
    }

    /**
     * @see dlab.api.content.service.ILazyContentProvider#getSearchQueryString()
     */
    @Override
    public String getSearchQueryString() {
        // --- Return current search query (may be null) ---
        return searchQueryString != null ? searchQueryString.getObject() : null;
    }

    /**
     * Gets the number of search results.
     * 
     * @return current list size
     */
    @Override
    public int getSearchResultCount() {
        // ---: Return the current search list size ---
        return (int) size();
    }

    /**
     * Gets the select query.
     * 
     * @return select query or null
     */
    public IQuery getSelectQuery() {
        // --- Return current select query (may be null) ---
        return selectQuery;
    }

    /**
     * Gets the maximum number of select result entries.
     * 
     * @return select query limit
     */
    public int getSelectQueryLimit() {
        // Defaults to 0; the meaning of 0 is left to the content manager.
        return selectQueryLimit;
    }

    /**
     * Gets the search query scope.
     * 
     * @return scope of the search query
     */
    public Scope getSelectQueryScope() {
        // --- Is queryScope not yet set ? ---
        if (queryScope == null) {
            // --- Use descendants scope ---
            return Scope.DESCENDANTS;
        }
        // --- Is queryScope object not yet set ? ---
        if (queryScope.getObject() == null) {
            // --- Use descendants scope ---
            return Scope.DESCENDANTS;
        }
        // --- Provide the search scope (which is somehow important) ---
        return queryScope.getObject();
    }

    /**
     * @see dlab.api.content.service.ILazyContentProvider#getStructure()
     */
    @Override
    public List<String> getStructure() {
        // --- Manual detach ? ---
        if (!isManualDetach() && isSpeedMode() && isContentModified()) {
            // --- Detach cached content ---
            manualDetach();
        }

        // --- Is content detached and loading enabled ? ---
        if ((loadedStructureList == null) && isLoadStructure()) {
            // --- Load the content list from the content manager ---
            try {
                // Loads content and structure together; a failure is logged and the structure may
                // stay an empty list.
                load(true);
            }
            // --- Gee what happened ? ---
            catch (Throwable t) {
                // --- Log the error ---
                logger.error("Failure when trying to get the iterator from the " + ContentProvider.class, t);
            }
        }

        // --- Provide loaded structure vector ---
        return loadedStructureList;
    }

    /**
     * Gets the workspace configuration from the workspace service.
     * 
     * @return the workspace configuration, or null if it cannot be loaded
     */
    public IWorkspaceConfig getWorkspaceConfig() {
        // --- No config provided so far ? ---
        if (workspaceConfig == null) {
            // --- Aquire the workspace config from the workspace service ---
            try {
                // A failed load is logged and leaves the field null, so the next call tries again.
                workspaceConfig = loadWorkspaceConfig();
            }
            // --- Gee what happened ? ---
            catch (Throwable t) {
                // --- Log the error ---
                logger.error("Failure loading the workspace config", t);
            }
        }

        // --- Provide the workspace config ---
        return workspaceConfig;
    }

    /**
     * Gets the workspace locale from the workspace service.
     * 
     * @return the workspace locale
     */
    public Locale getWorkspaceLocale() {
        // --- No locale provided so far ? ---
        if (workspaceLocale == null) {
            // --- Aquire the locale from the workspace ---
            workspaceLocale = loadWorkspaceLocale();
        }

        // --- Provide locale or session locale as fallback ---
        return (workspaceLocale != null) ? workspaceLocale : DatenlaborSession.get().getLocale();
    }

    /**
     * @see dlab.api.content.service.IContentLocation#getWorkspaceName()
     */
    @Override
    public String getWorkspaceName() {
        // Null when no workspace has been set.
        return workspaceName != null ? workspaceName.getWorkspaceName() : null;
    }

    /**
     * Gets the current workspace service for loading the workspace configuration.
     * 
     * @return workspace service
     */
    public IWorkspaceService<?, ?> getWorkspaceService() {
        // Looked up on each call from the application.
        return MemyakApplication.get().getWorkspaceService();
    }

    /**
     * Checks whether content exists. Content list loaded are regarded as valid and useful.
     * 
     * @return <code>true</code> if content provider has content, otherwise <code>false</code>
     */
    @Override
    public boolean hasContent() {
        // --- Is content already loaded and usefull ? ---
        if (lazyLoadedContentList != null && lazyLoadedContentList.size() > 0) {
            // A non-empty loaded list is enough; an empty loaded list still asks the content
            // manager, because emptiness may come from a failed load.
            return true;
        }

        // --- Create request ---
        @SuppressWarnings({ "unchecked", "rawtypes" })
        IContentListRequest<T> request = (IContentListRequest) new ContentListRequest();

        // --- Fill the request ---
        request.setContentClass(getContentClass());
        // Unlike load(), this request sets no content id, ordering, scopes or limits, so the
        // existence check can differ from what a load would return.
        request.setWorkspaceName(getWorkspaceName());
        request.setUser(DatenlaborSession.get().getUser());
        request.setSoftRemovalContent(isSoftRemovalContent());
        request.setContentPath(getContentPath());

        // --- Add the select query to the formula ---
        request.setSelectQuery(getSelectQuery());

        // --- Add the search query to the formula. ---
        request.setSearchQuery(getSearchQuery());

        // First the regular scope is asked, then the same request with the utility scope flag;
        // content in either one counts.
        try {
            // --- Check if number of content nodes exist based on the regular scope ---
            if (getContentManager().hasContent(request, true)) {
                // --- Content exists ---
                return true;
            }

            // --- Set flag to utility scope ---
            request.setUtilityScope(true);

            // --- Check if number of utility content nodes exist ---
            return getContentManager().hasContent(request, true);
        }
        // --- Failure means no content ---
        catch (Exception e) {
            // Any failure of the content manager is reported as no content.
            return false;
        }
    }

    /**
     * Checks based on a recent user action whether the content set of this provider has been changed or not. The most
     * recent user action from the database is compared to the one cached in this class. Depending on that the caches
     * should be updated.
     * 
     * @return <code>true</code> if the content provider has been modified, otherwise <code>false</code>
     */
    public boolean isContentModified() {
        // --- Get the most recent activity from the content service ---
        IActivity action = null;
        try {
            // A failure here leaves action null; with a cached action present this falls through
            // to the final branch, which clears the cache and reports a modification, so the next
            // call with a working manager reports a modification again.
            action = getContentManager().getMostRecentUserAction(getWorkspaceName());
        } catch (Throwable t) {
            // --- Log the error ---
            logger.error("Failure determining most recent user action.", t);
        }

        // --- Is the cached activity null while DB activity is available ? ---
        if (mostRecentAction == null && action != null) {
            // --- Update the most recent action ---
            mostRecentAction = action;

            // --- Signal the modification ---
            return true;
        }

        // --- Are both the cached and the DB activity null ? ---
        if (mostRecentAction == null) {
            // Reached only when both the cached and the fetched activity are null: nothing is
            // known to have changed, so the cached list stays.
            return false;
        }

        // --- Do both activity object exists ? ---
        if (mostRecentAction != null && action != null) {
            // --- Are both time objects of the activity objects available ? ---
            if (mostRecentAction.getTime() != null && action.getTime() != null) {
                // --- Do the time object differ ? ---
                if (mostRecentAction.getTime().compareTo(action.getTime()) != 0) {
                    // --- Update the most recent action ---
                    mostRecentAction = action;

                    // --- Signal the modification ---
                    return true;
                }
            }

            // --- Are both principal objects of the activity objects available ? ---
            if (mostRecentAction.getPrincipal() != null && action.getPrincipal() != null) {
                // --- Do the principal objects differ ? ---
                if (!mostRecentAction.getPrincipal().equals(action.getPrincipal())) {
                    // --- Update the most recent action ---
                    mostRecentAction = action;

                    // --- Signal the modification ---
                    return true;
                }
                // --- Both principal objects are equal ---
                else {
                    // --- Update the most recent action ---
                    mostRecentAction = action;

                    // --- Signal that the content has not been changed ---
                    return false;
                }
            }
            // --- One of the principal objects is null ---
            else {
                // --- Update the most recent action ---
                mostRecentAction = action;

                // --- Signal the modification ---
                return true;
            }
        }

        // --- One of the activity objects is null ---
        mostRecentAction = action;

        // --- Signal the modification ---
        return true;
    }

    /**
     * Is data unloaded and therefore detached ?
     * 
     * @return true if data is detached (e.g. not loaded)
     */
    public boolean isDetached() {
        // --- Is content list null ? ---
        if (lazyLoadedContentList == null) {
            // Only the content list is checked; the structure list is ignored.
            return true;
        }

        // --- Data must have been loaded at least once ---
        return false;
    }

    /**
     * Gets load state of structure and content. If set to true iterator will be generated. Iterator will be loaded on
     * next reload request. Returns false on default.
     * 
     * @return flag indicates wether iterator should be generated or not
     */
    public boolean isLoadStructure() {
        // --- Return flag value ---
        return loadStructure;
    }

    /**
     * Gets a flag indicating whether detach and reload is only allowed by user's request. Defaults to false, where the
     * content provider determines when reload is necessary.
     * 
     * @return flag indicating whether detach is only allowed upon user's request
     */
    public boolean isManualDetach() {
        // When true, detach() does nothing and only explicit calls clear the lists.
        return manualDetach;
    }

    /**
     * Gets the flag indicating whether soft removed content is wanted or not.
     * 
     * @return soft removal content flag
     */
    public boolean isSoftRemovalContent() {
        // Sent with every load, existence check and column request.
        return softRemovalContent;
    }

    /**
     * Is speed mode enabled ? In this mode the content provider does not always has to reload lists from the database
     * but do so only when necessary.
     * 
     * @return true if speed mode is enabled, otherwise false
     */
    public boolean isSpeedMode() {
        // When false, every detach() clears the lists.
        return speedMode;
    }

    /**
     * Creates iterator over lazy filtered iterator. If data is unloaded the data fill be reloaded from the backend.
     * 
     * @return iterator over current list of lazy content nodes
     */
    @Override
    public Iterator<ILazyContentMapper<T>> iterator() {
        // --- Get lazy sublist vector from helper method in content selector ---
        return getLazyList().iterator();
    }

    /**
     * Returns iterator over a part of the list that is going to be displayed.
     * 
     * @param first
     *            Index of the first returned element in the whole list.
     * @param count
     *            Maximum size of the returned sub-list (may be smaller for the last sub-list)
     * @return iterator over 'count' elements beginning with the 'first' element
     */
    public Iterator<ILazyContentMapper<T>> iterator(long first, long count) {
        // --- Get the lazy list from which the sub selection is created ---
        List<ILazyContentMapper<T>> list = getLazyList();

        // --- Define start index
        int firstIndex = (int) (first < 0 ? 0 : Math.min(first, list.size()));
        // --- Define last index ---
        int lastIndex = (int) ((firstIndex + count <= list.size()) ? firstIndex + count : list.size());

        // --- Return part of the initial node list ---
        return list.subList(firstIndex, lastIndex).iterator();
    }

    /**
     * Reloads the content list with lazy mapping content nodes by using the content manager of memyak.
     * 
     * @param loadContent
     *            flag indicated whether the content nodes should be loaded or not (if set to true the ordering properties
     *            will also be filled)
     * @throws InstantiationException
     *             if no content manager can be instantiated
     * @throws IllegalAccessException
     *             if no content manager can be accessed
     * @return number of found content nodes <br>
     *         <b>NOTE</b>: this is needed by lazy list that do not know the size until they are loaded indicating that
     *         the number must be the actual number of elements in the list
     */
    public int load(boolean loadContent) throws InstantiationException, IllegalAccessException {
        // --- Reset loaded content vector ---
        lazyLoadedContentList = new ArrayList<ILazyContentMapper<T>>();

        // --- Reset loaded structure vector ---
        loadedStructureList = new ArrayList<String>();

        // --- Create a content list load request ---
        @SuppressWarnings({ "unchecked", "rawtypes" })
        ILazyContentListTaggingRequest<T> request = (ILazyContentListTaggingRequest) new LazyContentListTaggingRequest();

        // --- Fill the request's properties ---
        request.setUser(DatenlaborSession.get().getUser());
        // The session locale and time zone go into the request, not the workspace locale.
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        request.setOrdering(getOrdering());
        // The stored content scope is sent, not getCurrentContentScope(), so the search widening
        // is not applied here.
        request.setContentScope(getContentScope());
        request.setSelectQueryScope(getSelectQueryScope());
        // Both limits are passed through unchanged; -1 for the search limit means no maximum.
        request.setSearchQueryLimit(getSearchQueryLimit());
        request.setSelectQueryLimit(getSelectQueryLimit());
        request.setSoftRemovalContent(isSoftRemovalContent());

        // --- Is a search formula available but no query ? ---
        if (getSearchQuery() == null && getSearchQueryString() != null) {
            // --- Transform search formula into a query ---
            request.setSearchQuery(new Query("*", IQueryTerm.Operator.CONTAINS, getSearchQueryString()));
        }
        // --- Is a search formula available and also a query ? ---
        else if (getSearchQuery() != null) {
            // --- Set the search query ---
            request.setSearchQuery(getSearchQuery());
        }

        // --- Add the select query to the formula ---
        request.setSelectQuery(getSelectQuery());

        // --- Add soft removal content flag to the formula ---
        request.setSoftRemovalContent(isSoftRemovalContent());

        // --- Fill the request's content properties ---
        request.setContentClass(getContentClass());
        // An empty or missing path is sent as "/", the whole workspace.
        request.setContentPath(getContentPath());
        request.setContentId(getContentId());
        request.setWorkspaceName(getWorkspaceName());

        // A failed content-manager call is logged and drops the content list again, so the next
        // access retries the load.
        try {
            // --- Load content list or not ? ---
            if (!loadContent) {
                // --- Call load on content manager where also ordering will be applied ---
                int size = getContentManager().loadContentListSize(request);

                // --- Store location of the request ---
                setContentId(request.getContentId());
                // setContentPath(String) detaches whenever the path text differs from the current
                // one, so a location normalised by the content manager clears the lists that
                // load() has just reset.
                setContentPath(request.getContentPath());

                // --- Provide the number of content nodes ---
                return size;
            }

            // --- Load content list and structure ? ---
            if (isLoadStructure()) {
                // --- Call load on content manager where also ordering will be applied ---
                getContentManager().loadContentListAndTagging(request);

                // --- Store location of the request ---
                setContentId(request.getContentId());
                // The location returned by the request is written back before the lazy list is
                // taken from the request; because the setters may detach, the list assignment has
                // to stay after them.
                setContentPath(request.getContentPath());
            }
            // --- Load content list only ---
            else {
                // --- Call load on content manager where also ordering will be applied ---
                getContentManager().loadContentList(request);

                // --- Store location of the request ---
                setContentId(request.getContentId());
                // Same ordering rule as the structure branch: store the location first, then take
                // the lists from the request.
                setContentPath(request.getContentPath());
            }

            // --- Get lazy loaded content nodes from the request ---
            lazyLoadedContentList = request.getLazyContent();

            // --- Get loaded structure vector from the request ---
            loadedStructureList = request.getStructure();
        }
        // --- Gee what happened ? ---
        catch (Exception e) {
            // --- Log the error ---
            logger.error("Failure when accessing content/structure list", e);

            // --- Drop the content list, so the next access retries the load ---
            lazyLoadedContentList = null;

            // --- No content nodes loaded ---
            return 0;
        }

        // --- Provide the number of content nodes ---
        return lazyLoadedContentList.size();
    }

    /**
     * @see dlab.api.content.service.IContentProvider#loadContentColumn(java.lang.String, boolean, boolean,
     *      java.lang.Class, java.util.Collection<F>)
     */
    @Override
    public <F> void loadContentColumn(String field, boolean ignoreSearchFormula, boolean excludeFieldFromSearchFormula,
            Class<F> fieldClass, Collection<F> result) {
        // --- Check for valid arguments ---
        Arg.notEmpty(field, "field");
        // Both checks run before the request is built, so bad arguments fail before any content
        // manager call.
        Arg.notNull(result, "result");

        // --- Create a content list request ---
        @SuppressWarnings({ "unchecked", "rawtypes" })
        IContentListRequest<F> request = (IContentListRequest) new ContentListRequest();

        // --- Fill the request's properties ---
        request.setUser(DatenlaborSession.get().getUser());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        // Column loading always spans all descendants, whatever scope the provider has.
        request.setContentScope(Scope.DESCENDANTS);
        request.setSelectQueryScope(Scope.DESCENDANTS);
        request.setSelectQueryLimit(getSelectQueryLimit());
        request.setSoftRemovalContent(isSoftRemovalContent());

        // --- Search formula should not be ignored ? ---
        if (!ignoreSearchFormula) {
            // --- Set the search query limit ---
            request.setSearchQueryLimit(getSearchQueryLimit());

            // --- Is a search formula available but no query ? ---
            if (getSearchQuery() == null && getSearchQueryString() != null) {
                // --- Transform search formula into a query ---
                request.setSearchQuery(new Query("*", IQueryTerm.Operator.CONTAINS, getSearchQueryString()));
            }
            // --- Is a search formula available and also a query ? ---
            else if (getSearchQuery() != null) {
                // ---: Set the search query ---
                request.setSearchQuery(getSearchQuery());
            }

            // --- Exclude field for the search (e.g. do not search on the field) ? ---
            if (excludeFieldFromSearchFormula) {
                // --- Create a new set of fields used in the query ---
                HashSet<String> removeProperties = new HashSet<String>();

                // --- Add the field to the set of removed fields ---
                removeProperties.add(field);

                // ---: Remove the field from the search query ---
                request.setSearchQuery(getQueryManager().removeProperties(request.getSearchQuery(), removeProperties));
            }
        }

        // --- Add the select query to the formula ---
        request.setSelectQuery(getSelectQuery());

        // --- Fill the request's content class property ---
        request.setContentClass(fieldClass);

        // --- Fill the request's content properties ---
        request.setContentPath(getContentPath());
        // The column request is limited to the same id, path and workspace as the list.
        request.setContentId(getContentId());
        request.setWorkspaceName(getWorkspaceName());

        // On failure the result collection keeps whatever the content manager had added before the
        // exception.
        try {
            // --- Call load on content manager to fill the result ---
            getContentManager().loadContentColumn(request, field, result);
        }
        // --- Gee what happened ? ---
        catch (Exception e) {
            // --- Debug is enabled ? ---
            if (logger.isDebugEnabled()) {
                // --- Log around the load ---
                logger.debug("Failure when accessing content column", e);
            }
        }
    }

    /**
     * Loads the workspace configuration from the workspace service.
     * 
     * @throws Exception
     *             if the configuration cannot be provided for some reasons
     * @return the workspace configuration
     */
    public IWorkspaceConfig loadWorkspaceConfig() throws Exception {
        // --- Create workspace config request ---
        IWorkspaceConfigRequest configRequest = new WorkspaceConfigRequest();

        // --- Fill the workspace config reqest data ---
        configRequest.setUser(DatenlaborSession.get().getUser());
        // The config is read for the current session user, locale and time zone.
        configRequest.setUserLocale(DatenlaborSession.get().getLocale());
        configRequest.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        // A null workspace name is passed on unchanged.
        configRequest.setWorkspaceName(getWorkspaceName());

        // --- Aquire the workspace config from the service ---
        getWorkspaceService().getWorkspaceConfig(configRequest);

        // --- Save the workspace config ---
        workspaceConfig = configRequest.getWorkspaceConfig();

        // --- Provide the workspace config ---
        return workspaceConfig;
    }

    /**
     * Loads the workspace locale from the workspace service.
     * 
     * @return the workspace locale
     */
    public Locale loadWorkspaceLocale() {
        // Any failure is only logged at debug level and returns the previously cached locale,
        // which may be null; getWorkspaceLocale() then falls back to the session locale.
        try {
            // --- Load the workspace configuration ---
            IWorkspaceConfig config = loadWorkspaceConfig();

            // --- Configuration is not null ? ---
            if (config != null) {
                // --- Use locale from the workspace configuration ---
                workspaceLocale = config.getWorkspaceLocale();
            }
        }
        // --- Gee what happened ? ---
        catch (Throwable t) {
            // --- Debug is enabled ? ---
            if (logger.isDebugEnabled()) {
                // --- Log around the load ---
                logger.debug("Failure when loading workspace configuration.", t);
            }
        }

        // --- Provide the workspace locale ---
        return workspaceLocale;
    }

    /**
     * Detaches the data model (e.g. remove data).
     */
    public void manualDetach() {
        // --- Reset workspace configuration ---
        workspaceConfig = null;

        // --- Reset loaded content vector ---
        lazyLoadedContentList = null;

        // --- Reset loaded structure vector ---
        loadedStructureList = null;
    }

    /**
     * @see dlab.api.content.service.IContentSelector#model(java.lang.Object)
     */
    @Override
    public IModel<ILazyContentMapper<T>> model(ILazyContentMapper<T> object) {
        // Wraps the node in a plain model without detach logic.
        return Model.of(object);
    }

    /**
     * Checks whether the data needs sorting. Thit is done by getting previous sorting from memory and compare the sort
     * string with the ordering vector.
     * 
     * @return true if the list needs sorting, otherwise false
     */
    public boolean needsSorting() {
        // --- Do the sorting strings differ ? ---
        if (StringUtils.isDifferentIgnoreCase(sorting, StringUtils.toString(ordering))) {
            // --- Store the sorting string ---
            sorting = StringUtils.toString(ordering);

            // --- Data needs to be resorted (still not done) ---
            return true;
        }

        // --- Data is sorted automatically by load (or sort query) ---
        return false;
    }

    /**
     * Resets the current search. A new search cannot be done before a load.
     */
    @Override
    public void resetSearch() {
        // The cast selects the String overload, which clears the structured query as well as the
        // search text.
        setSearchQuery((String) null);
    }

    /**
     * Sets the begin node id. May result in invalidation of loaded node list.
     * 
     * @param contentId
     *            node id where to locate content nodes from
     */
    @Override
    public void setContentId(IContentId contentId) {
        // --- Is the content id new ? ---
        if (this.contentId != contentId) {
            // --- Take over the new content id ---
            this.contentId = contentId;

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the begin node id as text. May result in invalidation of loaded node list.
     * 
     * @param contentId
     *            node id where to locate content nodes from
     */
    public void setContentId(String contentId) {
        // --- Provide content id only ? ---
        if (this.contentId == null && contentId != null) {
            // --- Create location ---
            this.contentId = new ContentId(contentId);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Content id differ to the current one ? ---
        else if (this.contentId != null && StringUtils.isDifferent(this.contentId.getContentId(), contentId)) {
            // --- Take over the different id ---
            this.contentId.setContentId(contentId);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the relative base path for the content selection. May result in invalidation of loaded node list.
     * 
     * @param contentPath
     *            node path where to locate content nodes
     */
    @Override
    public void setContentPath(IContentPath contentPath) {
        // --- Is the content path new ? ---
        if (this.contentPath != contentPath) {
            // --- Take over the new content path ---
            this.contentPath = contentPath;

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the relative base path as text. May result in invalidation of loaded node list.
     * 
     * @param contentPath
     *            node path where to locate content nodes
     */
    public void setContentPath(String contentPath) {
        // --- Provide content path only ? ---
        if (this.contentPath == null && contentPath != null) {
            // --- Create location ---
            this.contentPath = new ContentPath(contentPath);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Content path differ to the current one ? ---
        else if (this.contentPath != null && StringUtils.isDifferent(this.contentPath.getContentPath(), contentPath)) {
            // --- Take over the different path ---
            this.contentPath.setContentPath(contentPath);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the search scope.
     * 
     * @param newScope
     *            search scope
     */
    @Override
    public void setContentScope(IModel<Scope> newScope) {
        // --- Save the current scope ---
        Scope previousScope = getContentScope();

        // --- Note the new scope ---
        this.scope = newScope;

        // --- Was an object previously provided ? ---
        if ((scope != null && scope.getObject() == null) || scope == null) {
            // --- Take the new scope or the previously used one ---
            setContentScope(previousScope);
        }

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * @see dlab.api.content.service.IContentProvider#setContentScope(dlab.api.content.query.Scope)
     */
    @Override
    public void setContentScope(Scope contentScope) {
        // --- Is scope model not yet set ? ---
        if (this.scope == null) {
            // --- Build the scope model ---
            this.scope = new Model<Scope>() {
                // Any change made through this model detaches the provider, so callers that share
                // the model also force a reload.
                private static final long serialVersionUID = 1L;

                /**
                 * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
                 */
                @Override
                public void setObject(Scope object) {
                    // --- Detach the ontainer (detaches the search container) ---
                    manualDetach();

                    // --- Call parent's functionality ---
                    super.setObject(object);
                }
            };
        }

        // --- Is the new scope different from the current one (or this the first provided value) ? ---
        if (contentScope != null && !contentScope.equals(this.scope.getObject())) {
            // --- Take over the coarse scope ---
            this.scope.setObject(contentScope);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Is target not provided ? ---
        else if (contentScope == null) {
            // --- Take over default scope ---
            this.scope.setObject(getDefaultContentScope());

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the default for setting the code scope if base navigation is set.
     * 
     * @param contentScope
     *            new default base scope
     */
    public void setDefaultContentScope(Scope contentScope) {
        // --- Is defaultScope model not yet set ? ---
        if (defaultScope == null) {
            // --- Build the default scope model ---
            defaultScope = new Model<Scope>() {
                // Changing the default scope through this model also detaches the loaded lists.
                private static final long serialVersionUID = 1L;

                /**
                 * TODO: Limit access to the set interface ?
                 * 
                 * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
                 */
                @Override
                public void setObject(Scope object) {
                    // --- Detach the ontainer (detaches the search container) ---
                    manualDetach();

                    // --- Call parent's functionality ---
                    super.setObject(object);
                }
            };
        }

        // --- Is the new default scope different from the current one (or this the first provided value) ? ---
        if (contentScope != null && !contentScope.equals(defaultScope.getObject())) {
            // --- Take over the default scope ---
            defaultScope.setObject(contentScope);
        }

        // --- Adjust the current content scope to the default scope object ---
        setContentScope(getDefaultContentScope());
    }

    /**
     * @see dlab.api.content.service.IContentProvider#setLoadStructure(boolean)
     */
    @Override
    public void setLoadStructure(boolean loadStructure) {
        // --- Take over the new value ---
        this.loadStructure = loadStructure;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets if detach and reload is only allowed by user's request.
     * 
     * @param manualDetach
     *            flag indicating whether detach is only allowed by user's request
     */
    public void setManualDetach(boolean manualDetach) {
        // --- Update manual detach flag ---
        this.manualDetach = manualDetach;

        // --- Allow automode ? ---
        if (!isManualDetach()) {
            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the ordering of the returned results.
     * 
     * @param ordering
     *            new ordering
     */
    public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {
        // Does not detach; the new ordering is applied on the next getLazyList() through
        // needsSorting(), or by the next load.
        this.ordering = ordering;
    }

    /**
     * Resets the search query.
     * 
     * @param query
     *            new search model
     */
    public void setSearchQuery(IModel<String> query) {
        // --- Set the new query as model ---
        this.searchQueryString = query;
        // The text model replaces any structured query; the two never hold values at the same
        // time.
        this.searchQuery = null;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets the search query and clears the search query string.
     * 
     * @param query
     *            new search query
     */
    public void setSearchQuery(IQuery query) {
        // --- Is search scope model not yet set ? ---
        if (this.searchQuery == null) {
            // --- Build the search scope model ---
            this.searchQuery = new Model<IQuery>() {
                // Setting a query through this model detaches, the same as calling
                // setSearchQuery(IQuery).
                private static final long serialVersionUID = 1L;

                /**
                 * TODO: Limit access to the set interface ?
                 * 
                 * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
                 */
                @Override
                public void setObject(IQuery object) {
                    // --- Detach the ontainer (detaches the search container) ---
                    manualDetach();

                    // --- Call parent's functionality ---
                    super.setObject(object);
                }
            };
        }

        // --- Is the search query different from the previous one ? ---
        if (query != null && getQueryManager().isDifferent(getSearchQuery(), query)) {
            // --- Take over the query ---
            this.searchQuery.setObject(query);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }

        // --- Make sure the query string is null ---
        this.searchQueryString = null;
    }

    /**
     * @see dlab.api.content.service.IContentProvider#setSearchQuery(java.lang.String)
     */
    @Override
    public void setSearchQuery(String query) {
        // --- Is search string model not yet set ? ---
        if (this.searchQueryString == null) {
            // --- Build the search string model ---
            this.searchQueryString = new Model<String>() {
                // Setting text through this model detaches, the same as calling
                // setSearchQuery(String).
                private static final long serialVersionUID = 1L;

                /**
                 * TODO: Limit access to the set interface ?
                 * 
                 * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
                 */
                @Override
                public void setObject(String object) {
                    // --- Detach the ontainer (detaches the search container) ---
                    manualDetach();

                    // --- Call parent's functionality ---
                    super.setObject(object);
                }
            };
        }

        // --- Is the search string different from the previous one ? ---
        if (StringUtils.isDifferent(getSearchQueryString(), query)) {
            // --- Take over the query ---
            this.searchQueryString.setObject(query);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }

        // --- Make sure the query is null ---
        if (getSearchQuery() != null) {
            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        this.searchQuery = null;
    }

    /**
     * @see dlab.api.content.service.ILazyContentProvider#setSearchQueryLimit(int)
     */
    @Override
    public void setSearchQueryLimit(int maxResultEntries) {
        // A negative limit means no maximum; any new value detaches, even when it equals the old
        // one.
        this.searchQueryLimit = maxResultEntries;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets the select query.
     * 
     * @param query
     *            new select query
     */
    public void setSelectQuery(IQuery query) {
        // Always detaches, even for the same query object.
        this.selectQuery = query;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets the maximum number of select result entries.
     * 
     * @param maxResultEntries
     *            select query limit
     */
    public void setSelectQueryLimit(int maxResultEntries) {
        // Always detaches, even for an unchanged limit.
        this.selectQueryLimit = maxResultEntries;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets the current search scope.
     * 
     * @param newQueryScope
     *            search scope
     */
    @Override
    public void setSelectQueryScope(IModel<Scope> newQueryScope) {
        // --- Save the current search scope ---
        Scope previousQueryScope = getSelectQueryScope();

        // --- Note the new query scope ---
        this.queryScope = newQueryScope;

        // --- Was an object previously provided ? ---
        if ((queryScope != null && queryScope.getObject() == null) || queryScope == null) {
            // --- Take the new scope or the previously used one ---
            setSelectQueryScope(previousQueryScope);
        }

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * @see dlab.api.content.service.IContentProvider#setSelectQueryScope(dlab.api.content.query.Scope)
     */
    @Override
    public void setSelectQueryScope(Scope queryScope) {
        // --- Save the current search scope ---
        Scope previousQueryScope = getSelectQueryScope();

        // --- Is scope model not yet set ? ---
        if (this.queryScope == null) {
            // --- Build the search model ---
            this.queryScope = new Model<Scope>() {
                // Changing the select scope through this model detaches the loaded lists.
                private static final long serialVersionUID = 1L;

                /**
                 * TODO: Limit access to the set interface ?
                 * 
                 * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
                 */
                @Override
                public void setObject(Scope object) {
                    // --- Detach the ontainer (detaches the search container) ---
                    manualDetach();

                    // --- Call parent's functionality ---
                    super.setObject(object);
                }
            };
        }

        // --- Is the new scope different from the current one (or this the first provided value) ? ---
        if (queryScope != null && !queryScope.equals(this.queryScope.getObject())) {
            // --- Take over the coarse scope ---
            this.queryScope.setObject(queryScope);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Is target not provided and has no scope been set before ? ---
        else if (queryScope == null && this.queryScope.getObject() == null) {
            // --- Take over the coarse scope ---
            this.queryScope.setObject(previousQueryScope);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Sets the flag of the data provider whether soft removed content is wanted or not.
     * 
     * @param softRemovalContent
     *            soft removal content flag
     */
    @Override
    public void setSoftRemovalContent(boolean softRemovalContent) {
        // Always detaches so the next access reloads with or without soft removed content.
        this.softRemovalContent = softRemovalContent;

        // --- Detach the model (node lists must be reloaded) ---
        manualDetach();
    }

    /**
     * Sets the speed mode of the content provider.
     * 
     * @param speedMode
     *            flag indicating whether the speed mode is enabled or not
     */
    public void setSpeedMode(boolean speedMode) {
        // Does not detach; the new mode only applies to the next detach() or list access.
        this.speedMode = speedMode;
    }

    /**
     * @see dlab.api.content.service.IWorkspacedContent#setWorkspaceName(dlab.api.content.location.IWorkspaceName)
     */
    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName) {

        // --- Provide workspace name only ? ---
        if (this.workspaceName == null && workspaceName != null) {
            // --- Create location ---
            this.workspaceName = workspaceName;

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Changed workspace provided ---
        else if (this.workspaceName != null) {
            // --- Overwrite existing workspace ---
            this.workspaceName = workspaceName;

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * @see dlab.api.content.service.IWorkspacedContent#setWorkspaceName(java.lang.String)
     */
    @Override
    public void setWorkspaceName(String workspaceName) {
        // --- Provide workspace name only ? ---
        if (this.workspaceName == null && workspaceName != null) {
            // --- Create location ---
            this.workspaceName = new WorkspaceName(workspaceName);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
        // --- Changed workspace provided ---
        else if (this.workspaceName != null && StringUtils.isDifferent(this.workspaceName.getWorkspaceName(), workspaceName)) {
            // --- Overwrite existing workspace ---
            this.workspaceName.setWorkspaceName(workspaceName);

            // --- Detach the model (node lists must be reloaded) ---
            manualDetach();
        }
    }

    /**
     * Returns the number of elements in the model.
     * 
     * @return number of elements in the list
     */
    public long size() {
        // --- Return number of list elements ---
        return getLazyList().size();
    }

    /**
     * Returns the number of elements in the model; the content id is not used.
     */
    @Override
    public int size(String contentid) {
        // --- Return number of list elements ---
        return (int) size();
    }
}
