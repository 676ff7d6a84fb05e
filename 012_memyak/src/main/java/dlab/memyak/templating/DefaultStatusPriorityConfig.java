/*
 * Bean holding one workspace's stored status and priority configuration texts, plus the content
 * id, path and workspace name it exposes through IDirectAccessInfo. DefaultStatusPriorityControl
 * builds it from the two texts when storing and reads them back when loading.
 */
package dlab.memyak.templating;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.text.TextMessageMap;

public class DefaultStatusPriorityConfig implements IDirectAccessInfo {

	private static final long serialVersionUID = 1L;

	private String contentId;

	private String contentPath;

	private String priorityConfig;

	private String statusConfig;

	private String workspaceName;

	public DefaultStatusPriorityConfig() {
		super();
	}

	/**
	 * Both texts are expected in the form produced by the control's value-string methods. The id,
	 * path and workspace name stay null until their setters run.
	 */
	public DefaultStatusPriorityConfig(String statusConfig, String priorityConfig) {
		setStatusConfig(statusConfig);
		setPriorityConfig(priorityConfig);

	}

	@Override
	public String getContentId() {
		return contentId;
	}

	@Override
	public String getContentPath() {
		return contentPath;
	}

	public String getPriorityConfig() {
		return priorityConfig;
	}

	public String getStatusConfig() {
		return statusConfig;
	}

	@Override
	public String getWorkspaceName() {
		return workspaceName;
	}

	public void setContentId(String id) {
		this.contentId = id;
	}

	public void setContentPath(String path) {
		this.contentPath = path;
	}

	public void setPriorityConfig(String priorityConfig) {
		this.priorityConfig = priorityConfig;
	}

	public void setStatusConfig(String statusConfig) {
		this.statusConfig = statusConfig;
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

	@Override
	public String toString() {
		// Lists all five fields, giving a readable log form of the stored configuration.
		TextMessageMap _log = new TextMessageMap();
		_log.add("workspaceName", getWorkspaceName());
		_log.add("contentId", getContentId());
		_log.add("contentPath", getContentPath());
		_log.add("statusConfig", getStatusConfig());
		_log.add("priorityConfig", getPriorityConfig());
		return _log.toString();
	}

}
