package dlab.content.manager;

import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IListRequest;
import dlab.api.content.service.IQueryableContent;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link ListRequest} is used when activities request a list from a persistence service.
 */
public class ListRequest implements IListRequest, IQueryableContent {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #contentId} identifies the content to list from.
     */
    private String contentId;

    /**
     * The {@link #contentPath} is the path of the content to list from.
     */
    private String contentPath;

    /**
     * {@link #workspaceName} is the name of the workspace to list from.
     */
    private String workspaceName;

    /**
     * {@link #user} the user credentials
     */
    private Principal user;

    /**
     * {@link #userLocale} represents the user's preferred language.
     */
    private Locale userLocale;

    /**
     * {@link #userTimezone} represents the user's preferred time zone.
     */
    private TimeZone userTimezone;

    /**
     * The {@link #searchQuery} of the list.
     */
    private IQuery searchQuery;

    /**
     * The {@link #selectQuery} of the list.
     */
    private IQuery selectQuery;

    /**
     * The search query result limit, -1 by default.
     */
    private int searchQueryLimit = -1;

    /**
     * The {@link #selectQueryLimit} is the select query result limit.
     */
    private int selectQueryLimit;

    /**
     * {@link #queryScope} the select query scope.
     */
    private Scope queryScope;

    /**
     * {@link #contentScope} the content scope.
     */
    private Scope contentScope;

    /**
     * The {@link #softRemovalContent} flag, false by default.
     */
    private boolean softRemovalContent = false;

    /**
     * {@link #utilityScope} flags a request in utility scope, false by default.
     */
    private boolean utilityScope = false;

    /*
     * Property getter methods
     */

    /**
     * @return {@link #contentId}
     */
    public String getContentId() {
        return this.contentId;
    }

    /**
     * @return {@link #contentPath}
     */
    public String getContentPath() {
        return this.contentPath;
    }

    /**
     * @return {@link #contentScope}
     */
    public Scope getContentScope() {
        return this.contentScope;
    }

    /**
     * @return {@link #searchQuery}
     */
    public IQuery getSearchQuery() {
        return this.searchQuery;
    }

    /**
     * @return {@link #searchQueryLimit}
     */
    public int getSearchQueryLimit() {
        return this.searchQueryLimit;
    }

    /**
     * @return {@link #selectQuery}
     */
    public IQuery getSelectQuery() {
        return this.selectQuery;
    }

    /**
     * @return {@link #selectQueryLimit}
     */
    public int getSelectQueryLimit() {
        return this.selectQueryLimit;
    }

    /**
     * @return {@link #queryScope}
     */
    public Scope getSelectQueryScope() {
        // The field is named queryScope but is exposed as the select query scope.
        return this.queryScope;
    }

    /**
     * @return {@link ListRequest#user}
     */
    public Principal getUser() {
        return this.user;
    }

    /**
     * @return {@link ListRequest#userLocale}
     */
    public Locale getUserLocale() {
        return this.userLocale;
    }

    /**
     * @return {@link ListRequest#userTimezone}
     */
    public TimeZone getUserTimeZone() {
        return this.userTimezone;
    }

    /**
     * @return {@link #workspaceName}
     */
    public String getWorkspaceName() {
        return this.workspaceName;
    }

    /*
     * Property checkings
     */

    /**
     * @return {@link #softRemovalContent}
     */
    public boolean isSoftRemovalContent() {
        return this.softRemovalContent;
    }

    /**
     * @return {@link #utilityScope}
     */
    public boolean isUtilityScope() {
        return this.utilityScope;
    }

    /*
     * Property setter methods
     */

    /**
     * @param id {@link #contentId}
     */
    public void setContentId(String id) {
        this.contentId = id;
    }

    /**
     * @param path {@link #contentPath}
     */
    public void setContentPath(String path) {
        this.contentPath = path;
    }

    /**
     * @param contentScope {@link #contentScope}
     */
    public void setContentScope(Scope contentScope) {
        this.contentScope = contentScope;
    }

    /**
     * @param query {@link #searchQuery}
     */
    public void setSearchQuery(IQuery query) {
        this.searchQuery = query;
    }

    /**
     * @param maxResultEntries {@link #searchQueryLimit}
     */
    public void setSearchQueryLimit(int maxResultEntries) {
        // Any int is stored, negative numbers included; no range check is made here.
        this.searchQueryLimit = maxResultEntries;
    }

    /**
     * @param query {@link #selectQuery}
     */
    public void setSelectQuery(IQuery query) {
        this.selectQuery = query;
    }

    /**
     * @param maxResultEntries {@link #selectQueryLimit}
     */
    public void setSelectQueryLimit(int maxResultEntries) {
        // Any int is stored; without a call the limit stays 0.
        this.selectQueryLimit = maxResultEntries;
    }

    /**
     * @param queryScope {@link #queryScope}
     */
    public void setSelectQueryScope(Scope queryScope) {
        // Stored in queryScope, which getSelectQueryScope returns; it is separate from
        // contentScope.
        this.queryScope = queryScope;
    }

    /**
     * @param softRemovalContent {@link #softRemovalContent}
     */
    public void setSoftRemovalContent(boolean softRemovalContent) {
        this.softRemovalContent = softRemovalContent;
    }

    /**
     * @param user {@link #user}
     */
    public void setUser(Principal user) {
        this.user = user;
    }

    /**
     * @param locale {@link #userLocale}
     */
    public void setUserLocale(Locale locale) {
        this.userLocale = locale;
    }

    /**
     * @param timezone {@link #userTimezone}
     */
    public void setUserTimeZone(TimeZone timezone) {
        // The field is spelled userTimezone, while the accessors use the TimeZone spelling.
        this.userTimezone = timezone;
    }

    /**
     * @param utility {@link #utilityScope}
     */
    public void setUtilityScope(boolean utility) {
        this.utilityScope = utility;
    }

    /**
     * @param workspaceName {@link #workspaceName}
     */
    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    /**
     * @return String with the request parameters.
     */
    @Override
    public String toString() {
        // Records every list parameter in a fixed order; subclasses that override toString repeat
        // this list and must be kept in step with it.
        TextMessageMap _log = new TextMessageMap();
        _log.add("workspaceName", getWorkspaceName());
        _log.add("contentId", getContentId());
        _log.add("contentPath", getContentPath());
        _log.add("contentScope", getContentScope());

        // Queries are logged through TextMessageMap, so their text depends on how IQuery renders
        // itself.
        _log.add("searchQuery", getSearchQuery());
        _log.add("searchQueryLimit", getSearchQueryLimit());
        _log.add("selectQuery", getSelectQuery());
        _log.add("selectQueryScope", getSelectQueryScope());
        _log.add("selectQueryLimit", getSelectQueryLimit());
        _log.add("softRemovalContent", isSoftRemovalContent());
        _log.add("utilityScope", isUtilityScope());

        _log.add("user", getUser());
        _log.add("userLocale", getUserLocale());
        _log.add("userTimeZone", getUserTimeZone());

        return _log.toString();
    }
}
