package dlab.memyak.view;

import dlab.api.memyak.view.IView;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.workspace.generic.GenericWorkspacePage;

/**
 * Workspace page showing the content view; the workspace is set after construction.
 */
public class GenericContentViewPage extends GenericWorkspacePage {

	private static final long serialVersionUID = 1L;

	public GenericContentViewPage() {
		// The name starts out null; until setWorkspaceName is called, getDefaultView yields a view
		// only if a configuration is found anyway.
		super(new WorkspaceName((String) null));
	}

	/**
	 * The configuration read while no workspace was set is dropped, so the new workspace's is read.
	 */
	@Override
	public void setWorkspaceName(String workspaceName) {
		// Detaching comes before the name changes, so the next configuration read uses the new
		// workspace name.
		getWorkspaceConfigModel().detach();
		super.setWorkspaceName(workspaceName);
	}

	/**
	 * The content view, once the workspace is known.
	 */
	@Override
	public IView getDefaultView() {
		return getWorkspaceConfig() != null ? new GenericContentView() : null;
	}
}
