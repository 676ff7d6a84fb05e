/*
 * Extends GenericNewsView and overrides only the display panel class, pointing it at
 * NameAndAddressNewsViewPanel; everything else is inherited.
 */
package dlab.memyak.view.nameandaddress;

import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.ViewPanel;

public class NameAndAddressNewsView extends GenericNewsView
{
    private static final long serialVersionUID = 1L;

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return (Class<? extends ViewPanel>)NameAndAddressNewsViewPanel.class;
    }
}
