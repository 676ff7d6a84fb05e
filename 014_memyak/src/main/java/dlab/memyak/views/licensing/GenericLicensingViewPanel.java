/*
 * Content list panel for licensing documents. Both constructors run the same init after the
 * superclass constructor. It hides the task indicator, status, priority, due date and
 * responsibility columns and sets subject, ascending, as the starting ordering.
 */
package dlab.memyak.views.licensing;

import dlab.api.util.SortOrder;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.view.ContentProvider;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.util.comparing.Ordering;

import java.util.Set;

public class GenericLicensingViewPanel extends GenericContentViewPanel {

  private static final long serialVersionUID = 1L;

  public GenericLicensingViewPanel(String id) {
    super(id);
    init();
  }

  /**
   * Passes a caller-supplied ContentProvider to the superclass and then applies the same column
   * and ordering setup as the other constructor.
   */
  public GenericLicensingViewPanel(String id, ContentProvider<GenericContent> contentProvider) {
    super(id, contentProvider);
    init();
  }

  // --------------------------------------------------------------------------------------------
  // CONSTRUCTION
  // --------------------------------------------------------------------------------------------


  private void init() {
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
