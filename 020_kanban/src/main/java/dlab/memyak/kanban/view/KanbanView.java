/*
 * View descriptor whose display class is KanbanViewPanel, with sort index 800, one below the
 * statistics view.
 */
package dlab.memyak.kanban.view;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class KanbanView extends View
{
    private static final long serialVersionUID = 1L;

    public KanbanView()
    {
        setSortIndex(800);
    }

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return KanbanViewPanel.class;
    }
}
