package dlab.content.manager;

import dlab.api.content.service.IContentListRequest;
import dlab.api.util.SortOrder;
import dlab.util.text.TextMessageMap;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Request for a list of content nodes.
 *
 * @param <T> Java class type of the listed content.
 */
public class ContentListRequest<T> extends ListRequest implements IContentListRequest<T> {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #content} is the list of content found for this request.
     */
    private List<T> content;

    /**
     * The {@link #contentClass} is the Java class of the listed content.
     */
    private Class<? extends T> contentClass;

    /**
     * The {@link #ordering} maps the property names to their {@link SortOrder}, in sort order.
     */
    private LinkedHashMap<String, SortOrder> ordering;

    /**
     * @return {@link #content}
     */
    public List<T> getContent() {
        return this.content;
    }

    /**
     * @return {@link #contentClass}
     */
    public Class<? extends T> getContentClass() {
        return this.contentClass;
    }

    /**
     * @return {@link #ordering}
     */
    public LinkedHashMap<String, SortOrder> getOrdering() {
        // The map itself is returned, not a copy, so changes by the caller change this request;
        // its iteration order is the sort priority, first key sorted first.
        return this.ordering;
    }

    /**
     * @param content {@link #content}
     */
    @SuppressWarnings("unchecked")
    public void setContent(List<Object> content) {
        // The cast is unchecked, so a list holding elements that are not T is stored as is and
        // only fails with a ClassCastException when an element is read as T.
        this.content = (List<T>) content;
    }

    /**
     * @param contentClass {@link #contentClass}
     */
    public void setContentClass(Class<? extends T> contentClass) {
        this.contentClass = contentClass;
    }

    /**
     * @param sortOrder {@link #ordering}
     */
    public void setOrdering(LinkedHashMap<String, SortOrder> sortOrder) {
        // The given map is stored, not copied, so the caller still owns it; a null map leaves
        // ordering unset.
        this.ordering = sortOrder;
    }

    /**
     * @return String with the request parameters.
     */
    @Override
    public String toString() {
        // Logs the inherited list parameters plus contentClass and ordering; keep this in step
        // with ListRequest.toString when fields are added there.
        TextMessageMap _log = new TextMessageMap();
        _log.add("workspaceName", getWorkspaceName());
        _log.add("contentId", getContentId());
        _log.add("contentPath", getContentPath());
        _log.add("contentScope", getContentScope());
        _log.add("contentClass", getContentClass());
        _log.add("searchQuery", getSearchQuery());
        _log.add("searchQueryLimit", getSearchQueryLimit());
        _log.add("selectQuery", getSelectQuery());
        _log.add("selectQueryScope", getSelectQueryScope());
        _log.add("selectQueryLimit", getSelectQueryLimit());
        _log.add("ordering", getOrdering());
        _log.add("softRemovalContent", isSoftRemovalContent());
        _log.add("utilityScope", isUtilityScope());
        _log.add("user", getUser());
        _log.add("userLocale", getUserLocale());
        _log.add("userTimeZone", getUserTimeZone());
        return _log.toString();
    }

}
