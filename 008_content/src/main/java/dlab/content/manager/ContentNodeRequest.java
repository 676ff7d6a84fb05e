package dlab.content.manager;

import dlab.api.content.service.IContentNodeRequest;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link ContentNodeRequest} is used when activites request a node from a node service.
 *
 * @param <T> Java class type of the requested content.
 */
public class ContentNodeRequest<T> implements IContentNodeRequest<T> {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #content} is the node content found for this request.
     */
    private T content;

    /**
     * The {@link #contentClass} is the Java class of the {@link #content}.
     */
    private Class<? extends T> contentClass;

    /**
     * The {@link #contentId} identifies the requested node.
     */
    private String contentId;

    /**
     * The {@link #contentPath} is the path of the requested node.
     */
    private String contentPath;

    /**
     * The {@link #workspaceName} is the name of the workspace the node belongs to.
     */
    private String workspaceName;

    /**
     * The {@link #userLocale} represents the user's preferred language.
     */
    private Locale userLocale;

    /**
     * The {@link #userTimeZone} represents the user's preferred time zone.
     */
    private TimeZone userTimeZone;

    /**
     * The {@link #user} is the requesting user.
     */
    private Principal user;

    /**
     * The {@link #utilityScope} flags a request in utility scope, false by default.
     */
    private boolean utilityScope = false;

    /**
     * @return {@link #content}
     */
    public T getContent() {
        // Holds whatever setContent stored; null until a service fills it in.
        return this.content;
    }

    /**
     * @return {@link #contentClass}
     */
    public Class<? extends T> getContentClass() {
        return this.contentClass;
    }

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
     * @return {@link #user}
     */
    public Principal getUser() {
        return this.user;
    }

    /**
     * @return {@link #userLocale}
     */
    public Locale getUserLocale() {
        return this.userLocale;
    }

    /**
     * @return {@link #userTimeZone}
     */
    public TimeZone getUserTimeZone() {
        return this.userTimeZone;
    }

    /**
     * @return {@link #workspaceName}
     */
    public String getWorkspaceName() {
        return this.workspaceName;
    }

    /**
     * @return {@link #utilityScope}
     */
    public boolean isUtilityScope() {
        return this.utilityScope;
    }

    /**
     * @param content {@link #content}
     */
    @SuppressWarnings("unchecked")
    public void setContent(Object content) {
        // The cast to T is unchecked, so content of the wrong type is accepted here and only fails
        // with a ClassCastException where it is later read as T.
        this.content = (T) content;
    }

    /**
     * @param contentClass {@link #contentClass}
     */
    public void setContentClass(Class<? extends T> contentClass) {
        this.contentClass = contentClass;
    }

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
     * @param timezone {@link #userTimeZone}
     */
    public void setUserTimeZone(TimeZone timezone) {
        this.userTimeZone = timezone;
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
        // Only the node address and utility flag are logged, not user, locale or content. Note the
        // lower case key "contentid", which differs from "contentId" used in the other requests.
        TextMessageMap _log = new TextMessageMap();
        _log.add("workspaceName", getWorkspaceName());
        _log.add("contentPath", getContentPath());
        _log.add("contentid", getContentId());
        _log.add("utility", isUtilityScope());
        // Returns the text that TextMessageMap builds from the pairs added above.
        return _log.toString();
    }

}
