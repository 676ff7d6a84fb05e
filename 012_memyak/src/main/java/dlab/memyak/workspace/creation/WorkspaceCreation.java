/*
 * Serializable form model holding the name and template name for a workspace that is to be
 * created. The creation panel fills it in, and toString renders both fields through TextMessageMap
 * for logging.
 */
package dlab.memyak.workspace.creation;

import dlab.util.text.TextMessageMap;

import java.io.Serializable;

public class WorkspaceCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workspaceName;
	private String workspaceTemplateName;

	public String getWorkspaceName() {
		return workspaceName;
	}

	public String getWorkspaceTemplateName() {
		return workspaceTemplateName;
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

	public void setWorkspaceTemplateName(String workspaceTemplateName) {
		this.workspaceTemplateName = workspaceTemplateName;
	}
	
	/**
	 * Both fields are added even when null, so log output always shows the two keys.
	 */
	public String toString() {
		TextMessageMap _log = new TextMessageMap();
		_log.add("workspaceName", getWorkspaceName());
		_log.add("workspaceTemplateName", getWorkspaceTemplateName());
		return _log.toString();
	}
}
