/*
 * Kanban board panel that ties its current iteration to the sprint number loaded for the workspace
 * being shown.
 */
package dlab.memyak.view.scrumkanban;

import dlab.memyak.kanban.view.KanbanViewPanel;
import dlab.memyak.view.ViewPanel;
import dlab.memyak.workspace.development.CurrentIterationModel;

import org.apache.wicket.model.IModel;

public class ScrumKanbanViewPanel extends KanbanViewPanel {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ScrumKanbanViewPanel(String id) {
		super(id);
		// The raw cast lets ViewPanel.WorkspaceNameModel pass where an IModel<String> is required,
		// without a generic check.
		setCurrentIteration(new CurrentIterationModel((IModel) new ViewPanel.WorkspaceNameModel()));
	}
	
}
