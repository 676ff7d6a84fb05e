package dlab.memyak.task;

import dlab.api.content.query.Scope;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.util.comparing.Ordering;

public class TaskViewPanel extends GenericContentViewPanel {

    private static final long serialVersionUID = 1L;

    public TaskViewPanel(String id) {
        super(id);
        init();
    }

    private void init() {
        // Sorting is by the priority field as stored.
        getContentProvider().setOrdering(new Ordering("priority", SortOrder.ASCENDING));
        // Only contents flagged as to-do are shown; others under the same parent are left out.
        getContentProvider().setSelectQuery(new Query("toDoEnabled", Boolean.TRUE));
        
        // select the child objects of the selected parent
        getContentProvider().setSelectQueryScope(Scope.CHILDREN);
        
        // hide the search toggle
        setSearchToggleVisible(false);
        // The same value is set for the search and select limits, so both queries are limited
        // alike.
        getContentProvider().setSearchQueryLimit(-1);
        getContentProvider().setSelectQueryLimit(-1);
    }

    @Override
    public boolean isColumnSearch() {
        return true;
    }
}
