/*
 * Panel with a drop-down of all workspace templates the workspace service offers for the current
 * locale, plus an expandable description of the selected template. The selection is held in the
 * panel's model as a TextListItem whose name is the template name and whose label is the localized
 * template label. Changing the choice triggers an Ajax re-render of the whole panel and then calls
 * the overridable onUpdate hook. The description is shown only when something is selected and its
 * text is not empty.
 */
package dlab.memyak.workspace.creation;

import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.memyak.MemyakApplication;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.Hint;
import dlab.web.expander.AjaxExpandableLabel;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class SelectWorkspaceTemplatePanel extends Panel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Computed on every read: looks up the selected template by name and returns its localized
	 * description, or "" when nothing is selected or the service finds no such template.
	 */
	public class WorkspaceTemplateDescriptionModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (getModelObject() != null && getModelObject().getName() != null) {
				IWorkspaceTemplate _workspaceDefinition = getWorkspaceTemplate(getModelObject().getName());
				if (_workspaceDefinition != null) {
					// No workspace name is passed, so the template gives its generic description
					// rather than one for a particular workspace.
					return _workspaceDefinition.getWorkspaceTemplateDescription(null, getLocale());
				}
			}
			return "";
		}
	}
	
	/**
	 * Recomputes the choices on every read, so the drop-down always reflects the service's current
	 * template list.
	 */
	public class WorkspaceTemplatesModel extends Model<ArrayList<TextListItem>> {
		private static final long serialVersionUID = 1L;

		@Override
		public ArrayList<TextListItem> getObject() {
			return getWorkspaceTemplates();
		}
	}

	private DropDownChoice<TextListItem> workspaceTemplate;
	private AjaxExpandableLabel description;

	public SelectWorkspaceTemplatePanel(String id, IModel<TextListItem> selectedTemplate) {
		super(id, selectedTemplate);
		init();
	}

	public IModel<TextListItem> getModel() {
		return (IModel<TextListItem>) getDefaultModel();
	}

	public TextListItem getModelObject() {
		return (TextListItem) getDefaultModelObject();
	}

	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	private IWorkspaceTemplate getWorkspaceTemplate(String workspaceTemplateName) {
		return getWorkspaceService().getWorkspaceTemplate(workspaceTemplateName);
	}

	private ArrayList<TextListItem> getWorkspaceTemplates() {
		ArrayList<TextListItem> _templates = new ArrayList<TextListItem>();

		List<IWorkspaceTemplate> _definitions = getWorkspaceService().getWorkspaceTemplates(getLocale());
		// Each template becomes an item with its technical name as the key and its localized label
		// as display text.
		for (IWorkspaceTemplate _workspace : _definitions) {
			TextListItem _wrapper = new TextListItem(_workspace.getWorkspaceTemplateName(), _workspace
					.getWorkspaceTemplateLabel(null, getLocale()));
			_templates.add(_wrapper);
		}

		return _templates;
	}

	private void init() {
		setOutputMarkupPlaceholderTag(true);

		workspaceTemplate = new DropDownChoice<TextListItem>("workspaceTemplate", getModel(),
				new WorkspaceTemplatesModel(), new ChoiceRenderer<TextListItem>("label", "name"));
		workspaceTemplate.add(new AjaxFormComponentUpdatingBehavior("onchange") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// A null target, meaning no Ajax request, skips both the re-render and the hook.
				if (target != null) {
					// The whole panel is re-rendered so the description expander picks up the
					// newly selected template.
					target.add(SelectWorkspaceTemplatePanel.this);
					SelectWorkspaceTemplatePanel.this.onUpdate(target);
				}
			}
		});
		workspaceTemplate.setRequired(true);
		workspaceTemplate.add(new Hint(new StringResourceModel("workspaceTemplateHint", this, null, new Object[] {})));
		add(workspaceTemplate);
		add(new SmartLabel("workspaceTemplateLabel", new StringResourceModel("workspaceTemplateLabel", this, null,
				new Object[] {}), workspaceTemplate));

		add(description = new AjaxExpandableLabel("descriptionExpander", new WorkspaceTemplateDescriptionModel(), false) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean calculateVisibility() {
				// The expander hides itself when the computed description is empty, e.g. when the
				// selected template has no description.
				setVisibilityAllowed(StringUtils.isNotEmpty(getDefaultModelObjectAsString()));
				return isVisibilityAllowed();
			}
		});
	}
	@Override
	protected void onConfigure() {
		super.onConfigure();
		// Runs on each render: with no selection the description is disallowed regardless of the
		// expander's own check.
		description.setVisibilityAllowed(getModelObject() != null);
	}

	/**
	 * Hook called after an Ajax selection change; it does nothing here, and subclasses or
	 * anonymous instances override it to react.
	 */
	public void onUpdate(AjaxRequestTarget target) {
	}

}
