/*
 * News list panel for licensing content. Right after the inherited construction, it hides the task
 * indicator, status, priority, due date and responsibility columns.
 */
package dlab.memyak.views.licensing;

import dlab.memyak.view.GenericNewsViewPanel;

import java.util.Set;

public class GenericLicensingNewsViewPanel extends GenericNewsViewPanel {

  private static final long serialVersionUID = 1L;

  public GenericLicensingNewsViewPanel(String id) {
    super(id);
    init();
  }

  // --------------------------------------------------------------------------------------------
  // CONSTRUCTION
  // --------------------------------------------------------------------------------------------


  private void init() {
    // The visible set is read, reduced, and passed back through the setter. Removing a column that
    // is not in the set has no effect.
    Set<Columns> columns = getColumnsVisible();
    columns.remove(Columns.TASK_INDICATOR);
    columns.remove(Columns.STATUS);
    columns.remove(Columns.PRIORITY);
    columns.remove(Columns.DUEDATE);
    columns.remove(Columns.RESPONSIBILITY);
    setColumnsVisible(columns);
  }

}
