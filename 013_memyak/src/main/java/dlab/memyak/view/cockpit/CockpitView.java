/*
 * Registers the cockpit as a view with sort index 199 and renders it with CockpitViewPanel.
 */
package dlab.memyak.view.cockpit;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

public class CockpitView extends View
{
    private static final long serialVersionUID = 1L;

    public CockpitView()
    {
        super();
        setSortIndex(199);
    }

    @Override
    public Class<? extends ViewPanel> getDisplayClass()
    {
        return CockpitViewPanel.class;
    }
}
