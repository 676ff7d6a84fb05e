/*
 * Scrum variant of the kanban statistics view, with sort index 801, shown by
 * ScrumKanbanStatisticsViewPanel.
 */
package dlab.memyak.view.scrumkanban;

import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.view.ViewPanel;

public class ScrumKanbanStatisticsView extends KanbanStatisticsView {

	private static final long serialVersionUID = 1L;

	public ScrumKanbanStatisticsView() {
		setSortIndex(801);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		// The detour through raw Class makes the compiler accept this return without checking the
		// declared bound.
		return (Class<? extends ViewPanel>) (Class) ScrumKanbanStatisticsViewPanel.class;
	}
	
}
