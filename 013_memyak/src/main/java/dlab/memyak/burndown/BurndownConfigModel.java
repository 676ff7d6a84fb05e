/*
 * Loads a workspace's burndown configuration through a BurndownConfigService and writes it back
 * with store(). The workspace name is read from its model on every load and store. When the
 * service finds no config, load returns a default one bound to that workspace, so getObject does
 * not yield null. The sprint and release helpers read the current sprint or release of the loaded
 * config.
 */
package dlab.memyak.burndown;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.content.manager.ContentNodeRequest;
import dlab.util.arg.Arg;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Model to inspect and get the BurndownConfig of a workspace
 */
public class BurndownConfigModel
    extends LoadableDetachableModel<IBurndownConfig>
{

	private static final long serialVersionUID = 1L;

	/**
	 * This is read anew on each load or store, so a changed workspace takes effect after the next
	 * detach.
	 */
	private IModel<String> workspaceName;

	/**
	 * Service used to access the burndown configuration
	 */
	private transient BurndownConfigService configService;

	/**
	 * Constructor
	 * 
	 * @param workspaceName
	 *            workspace name model
	 */
	public BurndownConfigModel(IModel<String> workspaceName) {
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
	}

	/**
	 * @return service instance to use
	 */
	public BurndownConfigService getBurndownConfigService() {

		// The service is created lazily because the field is transient and is cleared on detach,
		// so it is rebuilt after deserialization or a new request.
		if (this.configService == null) {
			this.configService = new BurndownConfigService();
		}
		return this.configService;
	}

	/**
	 * @see BurndownConfig#getSprintContentPath(String, Locale)
	 */
	public String getBurndownContentPath(Locale locale) {

		return BurndownConfig.getSprintContentPath(getObject().getCurrentSprint(), locale);
	}

	/**
	 * @see BurndownConfig#getSprintNumber(String)
	 */
	public int getSprintNumber() {

		// The result is -1 when the current sprint is empty or cannot be parsed. A default config
		// has no sprint, so it gives -1 here and "/" from getBurndownContentPath.
		return BurndownConfig.getSprintNumber(getObject().getCurrentSprint());
	}

	/**
	 * @see dlab.api.memyak.content.IBurndownConfig#getCurrentRelease()
	 */
	public String getRelease()
	{
		return getObject().getCurrentRelease();
	}

	@Override
	protected BurndownConfig load() {

		IContentNodeRequest<BurndownConfig> request = new ContentNodeRequest();
		request.setContentClass(BurndownConfig.class);
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		request.setWorkspaceName(this.workspaceName != null ? this.workspaceName.getObject() : null);
		BurndownConfig burndownConfig = getBurndownConfigService().loadDecorationContent(request);
		// The default instance is not persisted here; it stays unsaved until store() is called.
		if (burndownConfig == null) {
			// return default instance
			burndownConfig = new BurndownConfig();
			burndownConfig.setWorkspaceName(request.getWorkspaceName());
		}
		return burndownConfig;
	}

	@Override
	public void detach()
	{

		// Dropping the service first keeps it out of the stored model. super.detach also discards
		// the loaded config, so the next getObject reloads it.
		this.configService = null;
		super.detach();
	}

	/**
	 * Stores the current burndown config instance in the repository.
	 */
	public void store() {

		IContentNodeRequest<BurndownConfig> request = new ContentNodeRequest();
		request.setContentClass(BurndownConfig.class);
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		request.setWorkspaceName(this.workspaceName != null ? this.workspaceName.getObject() : null);
		((IContentNodeRequest) request).setContent(getObject());
		getBurndownConfigService().store(request, null);
	}
}
