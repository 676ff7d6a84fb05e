/*
 * The panel shown by NameAndAddressSoftRemovalView: the inherited soft-removal content panel, with
 * its column-query component hidden right after construction.
 */
package dlab.memyak.view.nameandaddress;

import dlab.memyak.view.SoftRemovalContentViewPanel;

public class NameAndAddressSoftRemovalViewPanel extends SoftRemovalContentViewPanel
{
    private static final long serialVersionUID = 1L;

    public NameAndAddressSoftRemovalViewPanel(String id)
    {
        super(id);
        getColumnQueries().setVisible(false);
    }
}
