/*
 * The panel class that NameAndAddressNewsView displays; it only passes its component id to
 * GenericNewsViewPanel.
 */
package dlab.memyak.view.nameandaddress;

import dlab.memyak.view.GenericNewsViewPanel;

public class NameAndAddressNewsViewPanel extends GenericNewsViewPanel
{
    private static final long serialVersionUID = 1L;

    public NameAndAddressNewsViewPanel(String id) {
        super(id);
    }
}
