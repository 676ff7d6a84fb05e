/*
 * A SoftRemovalView whose only override makes NameAndAddressSoftRemovalViewPanel the panel that
 * displays it, so all other behaviour stays with the parent.
 */
package dlab.memyak.view.nameandaddress;

import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.ViewPanel;

public class NameAndAddressSoftRemovalView extends SoftRemovalView
{
    private static final long serialVersionUID = 1L;

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return (Class<? extends ViewPanel>)NameAndAddressSoftRemovalViewPanel.class;
    }
}
