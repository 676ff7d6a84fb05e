/*
 * Action link that is shown only to users the workspace service allows to administer the target
 * workspace, and that opens WorkspaceAdminPage for it. The target name comes from the workspace
 * config held in the model, with the model's own workspace name as fallback. The current page is
 * handed to the admin page so it can return there.
 */
package dlab.memyak.workspace.administration;

import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.text.TextMessage;
import dlab.web.actions.ActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceAdminActionLink extends ActionLink {
	
	private static final long serialVersionUID = 1L;
	
	private final WorkspaceConfigModel workspaceConfigModel;
	
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceAdminActionLink.class);
	
	public WorkspaceAdminActionLink(WorkspaceConfigModel workspaceConfigModel) {
		// The field is assigned before init() so that both constructors set up the label the same
		// way.
		this.workspaceConfigModel = workspaceConfigModel;
		init();
	}

	public WorkspaceAdminActionLink(String id, WorkspaceConfigModel workspaceConfigModel) {
		super(id);
		this.workspaceConfigModel = workspaceConfigModel;
		init();
	}
	
	@Override
	public boolean calculateVisibility() {
		// Defaults to false, so an exception from the service hides the link instead of showing
		// it.
		boolean _allowed = false;
		
		try {
			_allowed = getWorkspaceService().isAllowedToAdminister(getWorkspaceName(), DatenlaborSession.get().getUser());
		} catch (Exception e) {
			logger.error(new StringBuilder("Failure determining admin access rights for ").append(TextMessage.message("workspace", getWorkspaceName())).toString(), e);
		}
		
		// The result is stored as visibility-allowed, and the returned value is read back from
		// that state.
		setVisibilityAllowed(_allowed);
		
		return isVisibilityAllowed();
	}
	
	private void init() {
		// Label from resource key "actionLabel", with this link as the model so the resource text
		// can reference its properties.
		setLabel(new StringResourceModel("actionLabel", this, new Model<WorkspaceAdminActionLink>(this), new Object[] {}));
	}

	public IWorkspaceConfig getWorkspaceConfig() {
		return workspaceConfigModel.getObject();
	}
	
	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}
	
	public String getWorkspaceName() {
		IWorkspaceConfig _c = getWorkspaceConfig();
		// A loaded config names the workspace to administer; without one the workspace name held
		// by the model is used.
		if(_c != null) {
			return _c.getWorkspaceToAdministrateName();
		}
		return workspaceConfigModel.getWorkspaceName();
	}

	@Override
	public void onClick() {
		WorkspaceAdminPage _destination = new WorkspaceAdminPage(new WorkspaceName(getWorkspaceName()));
		// The current page is stored on the destination before navigating, so the admin page can
		// send the user back.
		_destination.storeResponsePage(getPage());
		setResponsePage(_destination);
	}

}
