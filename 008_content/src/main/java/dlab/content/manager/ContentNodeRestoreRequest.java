package dlab.content.manager;

import dlab.api.content.service.IContentNodeRestoreRequest;

/**
 * <p>ContentNodeRestoreRequest is used when activities request the restore of a previous node version.
 */
public class ContentNodeRestoreRequest extends NodeTouchRequest implements IContentNodeRestoreRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * <p>The {@link #versionName} names the version to restore.
	 */
	private String versionName;

	/**
	 * <p>The {@link #versionContentId} identifies the version content to restore.
	 */
	private String versionContentId;

	/**
	 * <p>The {@link #contentClass} is the Java class of the restored content.
	 */
	private Class<?> contentClass;

	/*
	 * Property getter methods
	 */

	/**
	 * @return {@link #contentClass}
	 */
	public Class<?> getContentClass() {
		return this.contentClass;
	}

	/**
	 * @return {@link #versionContentId}
	 */
	public String getVersionContentId() {
		return this.versionContentId;
	}

	/**
	 * @return {@link #versionName}
	 */
	public String getVersionName() {
		return this.versionName;
	}

	/*
	 * Property setter methods
	 */

	/**
	 * @param contentClass {@link #contentClass}
	 */
	public void setContentClass(Class<?> contentClass) {
		// Takes any class with no bound, unlike the typed content requests, so nothing ties it to
		// the type of the restored version.
		this.contentClass = contentClass;
	}

	/**
	 * @param contentId {@link #versionContentId}
	 */
	public void setVersionContentId(String contentId) {
		// Stored as versionContentId, separate from the node contentId inherited from
		// NodeTouchRequest.
		this.versionContentId = contentId;
	}

	/**
	 * @param versionName {@link #versionName}
	 */
	public void setVersionName(String versionName) {
		// No check is made, so null or empty names are stored unchanged.
		this.versionName = versionName;
	}

}
