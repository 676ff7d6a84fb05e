/*
 * Wicket Ajax expandable text-field link that lets workspace administrators edit the current
 * sprint kept in a workspace's burndown configuration. getModel returns a model that reads and
 * writes the sprint value directly on the configuration loaded by a BurndownConfigModel.
 * onInputSubmit then stores it; on failure it detaches and reports false instead of throwing.
 * onBeforeRender enables the link only for users with one of the workspace's admin roles, and
 * detachModels releases the loaded configuration after each request.
 */
package dlab.memyak.burndown;

import dlab.api.memyak.content.IBurndownConfig;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.user.IRoles;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.web.behaviors.OnEnterSubmit;
import dlab.web.expander.AjaxExpandableTextFieldLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The edit burndown components, enabling the Ajax-expansion of the burndown
 * module.
 */
public class BurndownEditCurrentSprintAction extends AjaxExpandableTextFieldLink {

	/**
	 * Records store failures, and only at debug level.
	 */
	private static final Logger      logger               = LoggerFactory
	                                                              .getLogger(BurndownEditCurrentSprintAction.class);

	private static final long        serialVersionUID     = 1L;

	/**
	 * Carries the edited sprint value from the model's setObject until store() writes it.
	 */
	private BurndownConfigModel      burndownConfig;

	private IModel<String>           currentSprintModel;

	private IModel<String>           workspaceName;

	private WorkspaceConfigModel     workspaceConfig;

	/**
	 * Relies on the superclass's no-argument constructor; otherwise identical to the id variant.
	 */
	public BurndownEditCurrentSprintAction(IModel<String> workspaceName) {

		this.workspaceName = workspaceName;

		workspaceConfig = new WorkspaceConfigModel(workspaceName);
		burndownConfig = new BurndownConfigModel(workspaceName);

		init();
	}

	public BurndownEditCurrentSprintAction(String id, IModel<String> workspaceName) {

		super(id);
		this.workspaceName = workspaceName;

		workspaceConfig = new WorkspaceConfigModel(workspaceName);
		burndownConfig = new BurndownConfigModel(workspaceName);

		init();
	}

	/**
	 * Asks the burndown config service whether the session user may administrate the workspace;
	 * enabling in onBeforeRender uses a separate role check.
	 */
	public boolean calculateVisibility() {

	    return this.burndownConfig.getBurndownConfigService().isAllowedToAdministrateWorkspace(
	            getWorkspaceName(), DatenlaborSession.get().getUser());
	}

	@Override
	public Component createInputComponent(String id) {

		Component _inputComponent = super.createInputComponent(id);

		_inputComponent.add(new OnEnterSubmit(getInputComponentForm()));

		return _inputComponent;
	}

	public String getCurrentSprint() {
		// Shows the localized notDefined text when the configuration has no current sprint.
		return getModelObject() != null ? getModelObject() : getString("notDefined");
	}

	public IModel<String> getModel() {
		// Built lazily once. It holds no value of its own, so reads and writes always reach the
		// configuration currently loaded by burndownConfig.
		if (currentSprintModel == null) {
			currentSprintModel = new Model<String>() {

				private static final long serialVersionUID = 1L;

				public String currentSprintValue() {
					return burndownConfig.getObject().getCurrentSprint();
				}

				@Override
				public void setObject(String object) {
					burndownConfig.getObject().setCurrentSprint(object);
				}

				@Override
				public String getObject() {

					return currentSprintValue();
				}
			};
		}

		return currentSprintModel;
	}

	@Override
	public String getModelObject() {
		return getModel().getObject();
	}

	private IWorkspaceConfig getWorkspaceConfig() {
		return (IWorkspaceConfig) workspaceConfig.getObject();
	}

	/**
	 * @return The name of the current workspace
	 */
	private String getWorkspaceName() {

		return workspaceName != null ? workspaceName.getObject() : null;
	}

	/**
	 * Sets the expand and collapse labels and clears the access key.
	 */
	private void init() {

		// Both labels resolve their resource keys relative to this component.
		setExpandableLabel((IModel) new StringResourceModel("expandableLabel", this, new Model(this),
				new Object[] {}));
		setCollapsableLabel((IModel) new StringResourceModel("collapsableLabel", this, new Model(this),
				new Object[] {}));

		setAccessKey("");
	}

	@Override
	protected void onBeforeRender() {

		IWorkspaceConfig _config = getWorkspaceConfig();

		// enable or disable the configuration possibility based onto
		// user role
		setEnabled(false);

		// The link starts disabled, so without a workspace configuration or a matching admin role
		// it stays inactive; this is recomputed on each render.
		if (_config != null) {

		    IRoles _roles = _config
		                              .getWorkspaceAllAdminAccessRoles();

			if (_roles.containsAny(DatenlaborSession.get().getUser().getRoles())) {
				setEnabled(true);
			}
		}

		super.onBeforeRender();
	}

	@Override
	public void detachModels() {

		// Drops the loaded configuration so the next request reloads it.
		burndownConfig.detach();

		super.detachModels();
	}

	public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form) {

		boolean _stored = false;

		// Any Throwable from store() is caught. setExpanded is then skipped, so the field stays
		// open, and detach() runs the component's detach cycle, releasing the configuration that
		// holds the rejected value. The method returns false instead of propagating the error.
		try {

			burndownConfig.store();

			setExpanded(false, target);

			_stored = true;
		} catch (Throwable _t) {

			detach();

			if (logger.isDebugEnabled() == true) {
				logger.debug("Failure validating the current sprint number configuration", _t);
			}

			_stored = false;
		}

		return _stored;

	}
}
