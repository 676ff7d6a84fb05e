package dlab.memyak.url;

import dlab.web.url.UrlActionLink;

import org.apache.wicket.model.IModel;

/**
 * Implementation of a link which gets the URL to a workspace as label and 
 * as URL
 */
public class WorkspaceUrlActionLink extends UrlActionLink {

	private static final long serialVersionUID = 1L;

	public WorkspaceUrlActionLink(String workspaceName) {
		super(new WorkspaceUrlModel(workspaceName, false));
	}

	public WorkspaceUrlActionLink(IModel<String> workspaceName) {
		super(new WorkspaceUrlModel(workspaceName, false));
	}

	public WorkspaceUrlActionLink(String id, String workspaceName) {
		super(id, new WorkspaceUrlModel(workspaceName, false));
	}

	public WorkspaceUrlActionLink(String id, IModel<String> workspaceName) {
		super(id, new WorkspaceUrlModel(workspaceName, false));
	}
}
