/*
 * Wraps a sprint string model in a panel that edits it through one text field, which carries a
 * localized hint, a SprintValidator and a SmartLabel. The constructor hands the model to the panel
 * itself, so the field and getModel share it.
 */
package dlab.memyak.burndown;

import dlab.memyak.kanban.burndown.SprintValidator;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class ScheduledForSprintEditablePanel extends Panel
{
	private static final long serialVersionUID = 1L;

	public ScheduledForSprintEditablePanel(String id, IModel<String> sprint)
	{
		super(id, sprint);
		init();
	}

	public IModel<String> getModel()
	{
		return (IModel<String>) getDefaultModel();
	}

	private void init()
	{
		// The field reads and writes the panel's own default model, so no property lookup is
		// needed to reach the sprint value.
		TextField<String> scheduledForSprint = new TextField<String>("scheduledForSprint", getModel());
		scheduledForSprint.add(new Hint(new StringResourceModel("sprintHint", this, null)));
		scheduledForSprint.add(new SprintValidator());
		add(new SmartLabel("scheduledForSprintLabel", new StringResourceModel("scheduledForSprintLabel", this, null), scheduledForSprint));
		add(scheduledForSprint);
	}
}
