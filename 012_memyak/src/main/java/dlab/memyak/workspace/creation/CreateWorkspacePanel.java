/*
 * Form panel for creating a workspace. It edits a WorkspaceCreation model through a template
 * selector and a required name field, and offers submit and cancel actions. Choosing a template
 * writes its name into the WorkspaceCreation object through SelectedWorkspaceTemplateModel.
 */
package dlab.memyak.workspace.creation;

import dlab.web.actions.ActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;
import dlab.web.navigation.NavigationConfig;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class CreateWorkspacePanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the selected list item for the drop-down and also copies its name into the panel's
	 * WorkspaceCreation; it expects a non-null item because getName is called on it.
	 */
	public class SelectedWorkspaceTemplateModel extends Model<TextListItem> {
		private static final long serialVersionUID = 1L;

		@Override
		public void setObject(TextListItem object) {
			getModelObject().setWorkspaceTemplateName(object.getName());
			super.setObject(object);
		}
	}

	public CreateWorkspacePanel(String id, IModel<WorkspaceCreation> model) {
		super(id, model);
		init();
	}

	public IModel<WorkspaceCreation> getModel() {
		// Unchecked cast: the panel must be built with a WorkspaceCreation model, as the
		// constructor requires.
		return (IModel<WorkspaceCreation>) getDefaultModel();
	}

	public WorkspaceCreation getModelObject() {
		return (WorkspaceCreation) getDefaultModelObject();
	}

	private NavigationConfig getNavigationConfig() {
		return DatenlaborApplication.get().getNavigationConfig();
	}

	private void init() {
		// A placeholder tag keeps the panel addressable for Ajax re-rendering even while it is
		// hidden.
		setOutputMarkupPlaceholderTag(true);

		add(new SelectWorkspaceTemplatePanel("workspaceTemplateSelection", new SelectedWorkspaceTemplateModel()));

		// Bound through a PropertyModel to the workspaceName property, so input is written
		// straight into the WorkspaceCreation object.
		TextField<String> _workspaceName = new TextField<String>("workspaceName",
				new PropertyModel<String>(getModel(), "workspaceName"));
		_workspaceName.setRequired(true);
		_workspaceName.add(new Hint(new StringResourceModel("workspaceNameHint", this, null, new Object[] {})));
		add(_workspaceName);
		add(new SmartLabel("workspaceNameLabel", new StringResourceModel("workspaceNameLabel", this, null,
				new Object[] {}), _workspaceName));

		ActionPanel _actions = new ActionPanel("createWorkspaceActions");
		add(_actions);

		SubmitActionLink _submit = new SubmitActionLink(new StringResourceModel("createWorkspaceActionLabel", this,
				null, new Object[] {})) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit() {
			}
		};
		// The submit and cancel access keys come from the application's navigation config, so they
		// match other forms.
		_submit.setAccessKey(getNavigationConfig().getAccessKeySubmit());

		ActionLink _cancel = new ActionLink() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				((DatenlaborPage) getPage()).activateResponse();
			}
		};
		_cancel.setLabel(getNavigationConfig().getLabelCancel());
		_cancel.setAccessKey(getNavigationConfig().getAccessKeyCancel());

		// Actions are rendered in the order added: submit, then cancel.
		_actions.add(_submit);
		_actions.add(_cancel);
	}

}
