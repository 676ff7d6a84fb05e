/*
 * The content panel for NameAndAddressView, which lists entries sorted by subject in ascending
 * order and hides the column-query component.
 */
package dlab.memyak.view.nameandaddress;

import dlab.api.util.SortOrder;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.util.comparing.Ordering;

public class NameAndAddressViewPanel extends GenericContentViewPanel
{
    private static final long serialVersionUID = 1L;

    public NameAndAddressViewPanel(String id) {
        super(id);
        // Set in the constructor, so ascending subject order is in place before any caller gets
        // the panel.
        setOrdering(new Ordering("subject", SortOrder.ASCENDING));
        getColumnQueries().setVisible(false);
    }
}
