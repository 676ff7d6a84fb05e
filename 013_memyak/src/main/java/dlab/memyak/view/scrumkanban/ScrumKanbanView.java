/*
 * Scrum variant of the kanban view, with sort index 800, shown by ScrumKanbanViewPanel instead of
 * the inherited panel.
 */
package dlab.memyak.view.scrumkanban;

import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.view.ViewPanel;

public class ScrumKanbanView  extends KanbanView {

	private static final long serialVersionUID = 1L;

	public ScrumKanbanView() {
		setSortIndex(800);
	}
	
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return ScrumKanbanViewPanel.class;
	}
	
}
