package dlab.content.manager;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.service.IVersionListRequest;

import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Request for the version list of a content node.
 *
 * @param <T> Java class type of the listed versions.
 */
public class VersionListRequest<T extends IVersionContent> implements IVersionListRequest<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The {@link #content} is the list of versions found for this request.
	 */
	private List<T> content;

	/**
	 * The {@link #contentClass} is the Java class of the listed versions.
	 */
	private Class<T> contentClass;

	/**
	 * <p>The {@link #contentId} identifies the versioned content.
	 */
	private String contentId;

	/**
	 * The {@link #contentPath} is the path of the versioned content.
	 */
	private String contentPath;

	/**
	 * {@link #workspaceName} is the name of the workspace the content belongs to.
	 */
	private String workspaceName;

	/**
	 * The requesting user.
	 */
	private Principal user;

	/**
	 * The {@link #userLocale} represents the user's preferred language.
	 */
	private Locale userLocale;

	/**
	 * The {@link #userTimezone} represents the user's preferred time zone.
	 */
	private TimeZone userTimezone;

	/**
	 * {@link #utilityScope} flags a request in utility scope.
	 */
	private boolean utilityScope;

	/*
	 * Property getter methods
	 */

	/**
	 * {@inheritDoc}
	 */
	public List<T> getContent() {
		return this.content;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<T> getContentClass() {
		// Class of T rather than a wildcard, so callers can use it directly to build T.
		return this.contentClass;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getContentId() {
		return this.contentId;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getContentPath() {
		return this.contentPath;
	}

	/**
	 * {@inheritDoc}
	 */
	public Principal getUser() {
		return this.user;
	}

	/**
	 * {@inheritDoc}
	 */
	public Locale getUserLocale() {
		return this.userLocale;
	}

	/**
	 * {@inheritDoc}
	 */
	public TimeZone getUserTimeZone() {
		return this.userTimezone;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getWorkspaceName() {
		// This class has no toString, so logging it shows only the default object text.
		return this.workspaceName;
	}

	/**
	 * Soft removal is not supported for version lists.
	 *
	 * @return always false
	 */
	public boolean isSoftRemovalContent() {
		// Always false whatever was passed to setSoftRemovalContent, because no soft removal state
		// is kept here.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUtilityScope() {
		return this.utilityScope;
	}

	/*
	 * Property setter methods
	 */

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void setContent(List<IVersionContent> content) {
		// The unchecked cast lets versions of other IVersionContent types be stored as T, and they
		// fail only when read as T.
		this.content = (List<T>) content;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setContentClass(Class<T> contentClass) {
		this.contentClass = contentClass;
	}

	/**
	 * @param id {@link #contentId}
	 */
	public void setContentId(String id) {
		this.contentId = id;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setContentPath(String path) {
		this.contentPath = path;
	}

	/**
	 * Soft removal is not supported for version lists, the value is ignored.
	 */
	public void setSoftRemovalContent(boolean softRemovalContent) {}

	/**
	 * @param user {@link #user}
	 */
	public void setUser(Principal user) {
		this.user = user;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUserLocale(Locale locale) {
		this.userLocale = locale;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUserTimeZone(TimeZone timezone) {
		this.userTimezone = timezone;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUtilityScope(boolean utility) {
		// Defaults to false, since the boolean field has no initializer.
		this.utilityScope = utility;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

}
