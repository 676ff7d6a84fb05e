/*
 * Wicket Ajax expandable text-field link that lets workspace administrators edit the current
 * release stored in a workspace's burndown configuration. The text field's model reads and writes
 * the release directly on the object held by a BurndownConfigModel; submitting stores that model
 * and collapses the field. Before each render, the link is enabled only for users who hold one of
 * the workspace admin roles. detachModels drops the loaded configuration after each request.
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

		public class BurndownEditCurrentReleaseAction extends AjaxExpandableTextFieldLink {

	private static final long serialVersionUID = 1L;

			/**
			 * Holds the loaded configuration that the text field edits, until store() or detach.
			 */
			private BurndownConfigModel                burndownConfig;

			private IModel<String>                     workspaceName;

			private WorkspaceConfigModel               workspaceConfig;

			private IModel<String>                     currentReleaseModel;

			/**
			 * Without an id this relies on the superclass's no-argument constructor; otherwise it
			 * builds the same models and labels as the id variant.
			 */
			public BurndownEditCurrentReleaseAction(IModel<String> workspaceName) {

				this.workspaceName = workspaceName;

				workspaceConfig = new WorkspaceConfigModel(workspaceName);
				burndownConfig = new BurndownConfigModel(workspaceName);

				init();
			}

			/**
			 * @param id
			 *            the component id
			 */
			public BurndownEditCurrentReleaseAction(String id, IModel<String> workspaceName) {

				super(id);
				this.workspaceName = workspaceName;

				workspaceConfig = new WorkspaceConfigModel(workspaceName);
				burndownConfig = new BurndownConfigModel(workspaceName);

				init();
			}

			/**
			 * Service check for administration rights, separate from the role test that
			 * onBeforeRender uses to enable the link.
			 */
			public boolean calculateVisibility() {

				return burndownConfig.getBurndownConfigService()
						.isAllowedToAdministrateWorkspace(getWorkspaceName(),
								DatenlaborSession.get().getUser());
			}

			@Override
			public Component createInputComponent(String id) {

				Component _inputComponent = super.createInputComponent(id);

				_inputComponent.add(new OnEnterSubmit(getInputComponentForm()));

				return _inputComponent;
			}

			public String getCurrentRelease() {

				// Falls back to the localized notDefined resource when the configuration has no
				// release set.
				return getModelObject() != null ? getModelObject() : getString("notDefined");
			}

			public IModel<String> getModel() {

				// Created once and kept. It holds no value of its own, so every read and write
				// goes to whatever configuration burndownConfig has loaded at that moment.
				if (currentReleaseModel == null) {
					currentReleaseModel = new Model<String>() {

						private static final long serialVersionUID = 1L;

						public String currentReleaseValue() {

							return burndownConfig.getObject()
									.getCurrentRelease();
						}

						@Override
						public void setObject(String object) {

							burndownConfig.getObject()
									.setCurrentRelease(object);
						}

						@Override
						public String getObject() {

							return currentReleaseValue();
						}
					};
				}

				return currentReleaseModel;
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

				// Both labels resolve their resource keys relative to this component, with the
				// component itself as the model.
				setExpandableLabel((IModel) new StringResourceModel("expandableLabel",
						this, new Model(this), new Object[] {}));
				setCollapsableLabel((IModel) new StringResourceModel(
						"collapsableLabel", this, new Model(this), new Object[] {}));

				setAccessKey("");
			}

			@Override
			protected void onBeforeRender() {

				IWorkspaceConfig _config = getWorkspaceConfig();

				// enable or disable the configuration possibility based onto
				// user role
				setEnabled(false);

				// The link is disabled first, so a missing configuration or a user without any
				// admin role leaves it inactive; this is re-evaluated on every render.
				if (_config != null) {

				    IRoles _roles = _config
				                              .getWorkspaceAllAdminAccessRoles();

					if (_roles.containsAny(DatenlaborSession.get().getUser()
							.getRoles())) {
						setEnabled(true);
					}
				}

				super.onBeforeRender();
			}

			@Override
			public void detachModels() {

			    // Discards the loaded configuration so the next request reads it fresh.
			    burndownConfig.detach();

				super.detachModels();
			}

			public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form) {

			    // If store() throws, the exception propagates and the field stays expanded; on
			    // success the method always returns true.
			    burndownConfig.store();

				setExpanded(false, target);

				return true;
			}
		}
