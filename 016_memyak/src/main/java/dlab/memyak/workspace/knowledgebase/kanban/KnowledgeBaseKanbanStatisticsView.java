/*
 * Kanban statistics view whose only change is to display KnowledgeBaseKanbanStatisticsViewPanel
 * instead of the inherited panel.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.view.ViewPanel;

public class KnowledgeBaseKanbanStatisticsView extends KanbanStatisticsView {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return KnowledgeBaseKanbanStatisticsViewPanel.class;
	}
}
