/*
 * List panel for soft-removed licensing content. After the inherited construction, it hides the
 * task indicator, status, priority, due date and responsibility columns and sorts by subject,
 * ascending, by default.
 */
package dlab.memyak.views.licensing;

import dlab.api.util.SortOrder;
import dlab.memyak.view.SoftRemovalContentViewPanel;
import dlab.util.comparing.Ordering;

import java.util.Set;

public class GenericLicensingSoftRemovalViewPanel extends SoftRemovalContentViewPanel {

  private static final long serialVersionUID = 1L;

  public GenericLicensingSoftRemovalViewPanel(String id) {
    super(id);
    init();
  }

  // --------------------------------------------------------------------------------------------
  // CONSTRUCTION
  // --------------------------------------------------------------------------------------------


  private void init() {
    // The visible set is read, reduced, and written back through the setter. A column that is
    // already absent is simply skipped by Set.remove.
    Set<Columns> columns = getColumnsVisible();
    columns.remove(Columns.TASK_INDICATOR);
    columns.remove(Columns.STATUS);
    columns.remove(Columns.PRIORITY);
    columns.remove(Columns.DUEDATE);
    columns.remove(Columns.RESPONSIBILITY);
    setColumnsVisible(columns);
    // Default ordering
    setOrdering(new Ordering("subject", SortOrder.ASCENDING));
  }

}
