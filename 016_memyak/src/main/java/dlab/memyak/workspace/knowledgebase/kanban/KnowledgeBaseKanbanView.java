/*
 * Kanban board view that keeps KanbanView's behaviour and only swaps its display panel for
 * KnowledgeBaseKanbanViewPanel.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.view.ViewPanel;

public class KnowledgeBaseKanbanView extends KanbanView {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return KnowledgeBaseKanbanViewPanel.class;
	}
}
