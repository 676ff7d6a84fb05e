/*
 * Supplies a WorkspaceConfig to Wicket components on demand. load builds a request with the
 * workspace name and the session's user, locale and time zone, passes it to the application's
 * workspace service, and returns the config that service put on the request. The name comes from a
 * model, page parameters or a plain string; an empty name falls back to deriveWorkspaceName.
 */
package dlab.memyak.workspace.service;

import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.content.ContentResourceLocator;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceConfigModel extends LoadableDetachableModel<WorkspaceConfig> {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(WorkspaceConfigModel.class);

	/** the unique workspace name */
	private IModel<String> workspaceName;
	/**
	 * Holds deriveWorkspaceName's result; while it stays null, derivation is retried on each call.
	 */
	private String derivedWorkspaceName;

	/**
	 * Creates model for workspace name.
	 * @param workspaceName workspace identified
	 */
	public WorkspaceConfigModel(IModel<String> workspaceName) {
		Arg.notNull(workspaceName, "workspaceName");

		this.workspaceName = workspaceName;
	}

	public WorkspaceConfigModel(PageParameters parameters) {
		Arg.notNull(parameters, "parameters");

		ContentResourceLocator contentResourceLocator = new ContentResourceLocator(parameters);
		// Only the workspace name is taken from the parameters, wrapped in a fixed model.
		workspaceName = new Model<String>(contentResourceLocator.getWorkspaceName());
	}

	public WorkspaceConfigModel(String workspaceName) {
		Arg.notNull(workspaceName, "workspaceName");

		this.workspaceName = new Model<String>(workspaceName);
	}

	public String getWorkspaceName() {
		if (workspaceName == null || StringUtils.isEmpty(workspaceName.getObject())) {
			if (derivedWorkspaceName == null) {
				derivedWorkspaceName = deriveWorkspaceName();
			}
			return derivedWorkspaceName;
		} else {
			return workspaceName.getObject();
		}
	}

	/**
	 * Allows to determine workspace name via alternative method. NOP for this default implementation.
	 * @return NOP null
	 */
	public String deriveWorkspaceName() {
		// Subclasses may override this to supply a name; returning null makes load request a null
		// workspace name.
		return null;
	}

	public IWorkspaceService<?, ?> getWorkspaceService() {
		//noinspection unchecked
		return MemyakApplication.get().getWorkspaceService();
	}

	@Override
	protected WorkspaceConfig load() {
		IWorkspaceConfigRequest workspaceRequest = new WorkspaceConfigRequest();
		workspaceRequest.setWorkspaceName(getWorkspaceName());
		workspaceRequest.setUser(DatenlaborSession.get().getUser());
		workspaceRequest.setUserLocale(DatenlaborSession.get().getLocale());
		workspaceRequest.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		// Failures are only logged at debug level, so load then returns whatever config the
		// request holds: null if the service set none.
		try {
			//noinspection unchecked
			getWorkspaceService().getWorkspaceConfig(workspaceRequest);
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Workspace config can not be loaded.", e);
			}
		}
		// The cast expects the service to store a WorkspaceConfig; any other IWorkspaceConfig type
		// throws ClassCastException here.
		return (WorkspaceConfig) workspaceRequest.getWorkspaceConfig();
	}
}
