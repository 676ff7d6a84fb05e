/*
 * Wicket model that loads a workspace's current sprint number from its stored burndown config. The
 * workspace name is read from a wrapped model at load time. The config service is created lazily,
 * which lets it be transient. When no config is stored, a fresh default BurndownConfig supplies
 * the sprint number.
 */
package dlab.memyak.workspace.development;

import dlab.api.content.service.IContentNodeRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.burndown.BurndownConfig;
import dlab.memyak.burndown.BurndownConfigService;
import dlab.util.arg.Arg;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

public class CurrentIterationModel extends LoadableDetachableModel<Integer> {

	private static final long serialVersionUID = 1L;
	
	private IModel<String> workspaceName;
	
	/**
	 * Transient, so it is null after deserialization and getBurndownConfigService builds a new
	 * one.
	 */
	private transient BurndownConfigService  configService;
	
	/**
	 * Holds the config from the latest load; transient, so it is not serialized with the model.
	 */
	private transient BurndownConfig config;
	
	public CurrentIterationModel(IModel<String> workspaceName) {
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
	}
	
	private BurndownConfigService getBurndownConfigService() {
		if (configService == null) {
			configService = new BurndownConfigService();
		}
		return configService;
	}
	
	private String getWorkspaceName() {
		return workspaceName.getObject();
	}
	
	@Override
	protected Integer load() {
		BurndownConfigService _service = getBurndownConfigService();
		if (_service != null) {
			IContentNodeRequest<BurndownConfig> _request = new ContentNodeRequest<BurndownConfig>();
			_request.setContentClass(BurndownConfig.class);
			// The request carries the session's user, locale and time zone alongside the workspace
			// name.
			_request.setUser(DatenlaborSession.get().getUser());
			_request.setUserLocale(DatenlaborSession.get().getLocale());
			_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
			_request.setWorkspaceName(getWorkspaceName());
			this.config = getBurndownConfigService().loadDecorationContent(_request);
			// A missing config falls back to a default one, so getCurrentSprint is never called on
			// null.
			if (this.config == null) {
				this.config = new BurndownConfig();
			}
			return BurndownConfig.getSprintNumber(this.config.getCurrentSprint());
		} else {
			return null;
		}
	}
	
}
