/*
 * Task view whose only change is to display KnowledgeBaseKanbanTaskViewPanel instead of the
 * inherited panel.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.task.TaskView;
import dlab.memyak.view.ViewPanel;

public class KnowledgeBaseKanbanTaskView extends TaskView {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return KnowledgeBaseKanbanTaskViewPanel.class;
	}
}
