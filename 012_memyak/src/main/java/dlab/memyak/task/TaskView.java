/*
 * Registers the task view, shown through TaskViewPanel, with sort index 700.
 */
package dlab.memyak.task;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class TaskView extends View {

    private static final long serialVersionUID = 1L;

    public TaskView() {
        setSortIndex(700);
    }

    @Override
    public Class<? extends ViewPanel> getDisplayClass() {
        return TaskViewPanel.class;
    }
}
