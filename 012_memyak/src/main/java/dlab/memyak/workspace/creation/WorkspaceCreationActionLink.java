/*
 * Action link, visible only to users the workspace service allows to administer workspaces, that
 * opens WorkspaceCreationPage. The current page is passed along so the creation page can return
 * there.
 */
package dlab.memyak.workspace.creation;

import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.web.actions.ActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceCreationActionLink extends ActionLink {
	
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceCreationActionLink.class);
	
	private static final long serialVersionUID = 1L;

	public WorkspaceCreationActionLink() {
		// The label comes from resource key "workspaceCreationLabel" and is set in both
		// constructors.
		setLabel(new StringResourceModel("workspaceCreationLabel", this, null, new Object[] {}));
	}

	public WorkspaceCreationActionLink(String id) {
		super(id);
		setLabel(new StringResourceModel("workspaceCreationLabel", this, null, new Object[] {}));
	}
	
	@Override
	public boolean calculateVisibility() {
		setVisibilityAllowed(isAllowedToAdministrate());
		return isVisibilityAllowed();
	}

	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}
	
	private boolean isAllowedToAdministrate() {
		try {
			// A null workspace name asks about administration rights in general rather than for
			// one workspace.
			return getWorkspaceService().isAllowedToAdminister(null, DatenlaborSession.get().getUser());
		} catch (Exception e) {
			logger.error("Failure determining workspace admin access rights", e);
		}
		// Reached only after an exception, so failures hide the link.
		return false;
	}

	@Override
	public void onClick() {
		WorkspaceCreationPage _destination = new WorkspaceCreationPage();
		// The current page is stored on the destination so cancelling creation can navigate back.
		_destination.storeResponsePage(getPage());
		setResponsePage(_destination);
	}

}
