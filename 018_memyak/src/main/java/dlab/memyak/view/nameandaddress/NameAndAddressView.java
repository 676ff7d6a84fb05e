/*
 * The view that NameAndAddressWorkspaceTemplate uses as its default, displayed through
 * NameAndAddressViewPanel.
 */
package dlab.memyak.view.nameandaddress;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class NameAndAddressView extends View
{
    private static final long serialVersionUID = 1L;

    public NameAndAddressView()
    {
        // The sort index is fixed in the constructor, so every instance carries 1000.
        setSortIndex(1000);
    }

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return (Class<? extends ViewPanel>)NameAndAddressViewPanel.class;
    }
}
