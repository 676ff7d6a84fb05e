/*
 * View descriptor whose display class is KanbanStatisticsViewPanel; its sort index of 801 sits one
 * above KanbanView's 800.
 */
package dlab.memyak.kanban.view;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class KanbanStatisticsView extends View
{
    private static final long serialVersionUID = 1L;

    public KanbanStatisticsView()
    {
        setSortIndex(801);
    }

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return KanbanStatisticsViewPanel.class;
    }
}
