/*
 * Bean pairing a workspace name with its loaded configuration, as built for workspace listings by
 * MongoWorkspaceService. The no-argument constructor plus setters lets callers fill it step by
 * step, and toString renders both fields through a TextMessageMap for logging.
 */
package dlab.memyak.workspace.service;

import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.util.text.TextMessageMap;

public class AccessibleWorkspace implements IAccessibleWorkspace {
	private static final long serialVersionUID = 1L;
	private String workspaceName;
	private IWorkspaceConfig workspaceConfig;

	public AccessibleWorkspace() {
	}

	public AccessibleWorkspace(final String workspaceName, final IWorkspaceConfig workspaceConfig) {
		this.setWorkspaceName(workspaceName);
		this.setWorkspaceConfig(workspaceConfig);
	}

	@Override
	public IWorkspaceConfig getWorkspaceConfig() {
		return this.workspaceConfig;
	}

	@Override
	public String getWorkspaceName() {
		return this.workspaceName;
	}

	public void setWorkspaceConfig(final IWorkspaceConfig workspaceConfig) {
		this.workspaceConfig = workspaceConfig;
	}

	public void setWorkspaceName(final String workspaceName) {
		this.workspaceName = workspaceName;
	}

	@Override
	public String toString() {
		final TextMessageMap _log = new TextMessageMap();

		_log.add("workspaceName", this.getWorkspaceName());
		_log.add("workspaceconfig", this.getWorkspaceConfig());
		return _log.toString();
	}
}
