/*
 * Workspace page that adds a dialog action for creating new workspaces on top of the generic
 * workspace page content.
 */
package dlab.memyak.workspace.administration;

import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.workspace.creation.WorkspaceCreationActionLink;
import dlab.memyak.workspace.generic.GenericWorkspacePage;

public class AdministrationWorkspacePage extends GenericWorkspacePage {
	
	private static final long serialVersionUID = 1L;
	
	public AdministrationWorkspacePage(WorkspaceName workspaceName) {
		super(workspaceName);
		
		// The link decides its own visibility from the user's admin rights, so users who may not
		// administer do not see it.
		addDialogAction(new WorkspaceCreationActionLink());
	}

}
