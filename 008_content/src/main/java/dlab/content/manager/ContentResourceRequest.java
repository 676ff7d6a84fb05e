package dlab.content.manager;

import dlab.api.content.service.IContentResourceRequest;
import dlab.api.util.binary.IBinary;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link ContentResourceRequest} is used when activities request binary content from a node resource service.
 */
public class ContentResourceRequest implements IContentResourceRequest {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #content} is the binary resource content.
     */
    private IBinary content;

    /**
     * The name of the property holding the resource.
     */
    private String propertyName;

    /**
     * The name of the resource.
     */
    private String resourceName;

    /**
     * The {@link #contentId} identifies the content node of the resource.
     */
    private String contentId;

    /**
     * The {@link #resourceId} identifies the resource.
     */
    private String resourceId;

    /**
     * The {@link #contentPath} is the path of the content node of the resource.
     */
    private String contentPath;

    /**
     * {@link #workspaceName} is the name of the workspace the resource belongs to.
     */
    private String workspaceName;

    /**
     * {@link #userLocale} represents the user's preferred language.
     */
    private Locale userLocale;

    /**
     * {@link #userTimeZone} represents the user's preferred time zone.
     */
    private TimeZone userTimeZone;

    /**
     * {@link #user} is the requesting user.
     */
    private Principal user;

    /**
     * The {@link #softRemovalContent} flag, false by default.
     */
    private boolean softRemovalContent = false;

    /**
     * {@link #utilityScope} flags a request in utility scope, false by default.
     */
    private boolean utilityScope = false;

    /**
     * The Java class of the {@link #content}.
     */
    private Class<? extends IBinary> contentClass;

    /*
     * Property getter methods
     */

    /**
     * @return {@link #content}
     */
    public IBinary getContent() {
        return this.content;
    }

    /**
     * @return {@link #contentClass}
     */
    public Class<? extends IBinary> getContentClass() {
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
     * @return {@link #propertyName}
     */
    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * @return {@link #resourceId}
     */
    public String getResourceId() {
        return this.resourceId;
    }

    /**
     * @return {@link #resourceName}
     */
    public String getResourceName() {
        return this.resourceName;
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
     * @param content {@link #content}
     */
    public void setContent(IBinary content) {
        // The binary is stored by reference; whoever set it keeps ownership of it.
        this.content = content;
    }

    /**
     * @param contentClass {@link #contentClass}
     */
    public void setContentClass(Class<? extends IBinary> contentClass) {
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
     * @param name {@link #propertyName}
     */
    public void setPropertyName(String name) {
        this.propertyName = name;
    }

    /**
     * @param identifier {@link #resourceId}
     */
    public void setResourceId(String identifier) {
        this.resourceId = identifier;
    }

    /**
     * @param name {@link #resourceName}
     */
    public void setResourceName(String name) {
        this.resourceName = name;
    }

    /**
     * @param softRemovalContent {@link #softRemovalContent}
     */
    public void setSoftRemovalContent(boolean softRemovalContent) {
        // Defaults to false; only a call here turns soft removal content on.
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

    /*
     * Object values to string
     */

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Unlike the node request, this also logs content and contentClass, so the text depends on
        // how the IBinary content renders itself in TextMessageMap.
        TextMessageMap _log = new TextMessageMap();
        _log.add("workspaceName", getWorkspaceName());
        _log.add("contentId", getContentId());
        _log.add("resourceId", getResourceId());
        _log.add("contentPath", getContentPath());
        _log.add("softRemovalContent", isSoftRemovalContent());
        _log.add("utilityScope", isUtilityScope());
        _log.add("resourceName", getResourceName());
        _log.add("propertyName", getPropertyName());
        // User locale and time zone are not logged here, although the request carries them.
        _log.add("user", getUser());

        _log.add("content", getContent());
        _log.add("contentClass", getContentClass());
        return _log.toString();
    }

}
