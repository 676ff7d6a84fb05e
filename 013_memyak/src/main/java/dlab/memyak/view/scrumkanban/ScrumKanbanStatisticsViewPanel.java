/*
 * Statistics panel for the Scrum kanban view; it passes its component id unchanged to the kanban
 * statistics panel.
 */
package dlab.memyak.view.scrumkanban;

import dlab.memyak.kanban.view.KanbanStatisticsViewPanel;

public class ScrumKanbanStatisticsViewPanel extends KanbanStatisticsViewPanel {

	private static final long serialVersionUID = 1L;
	
	public ScrumKanbanStatisticsViewPanel(String id) {
		super(id);
	}
	
	
}
