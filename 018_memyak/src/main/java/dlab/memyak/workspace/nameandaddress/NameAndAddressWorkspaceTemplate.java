/*
 * Configures the name-and-address workspace by overriding GenericWorkspaceTemplate hooks: one
 * document template, three views with the plain view as the default, DisabledStatusPriorityControl
 * as both the priority and the status control, and hidden column queries. Each list method builds
 * a new ArrayList on every call and ignores workspaceName, so every workspace gets the same setup
 * and a caller can change its list without affecting others.
 */
package dlab.memyak.workspace.nameandaddress;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.nameandaddress.NameAndAddressDocumentTemplate;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.nameandaddress.NameAndAddressNewsView;
import dlab.memyak.view.nameandaddress.NameAndAddressSoftRemovalView;
import dlab.memyak.view.nameandaddress.NameAndAddressView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

public class NameAndAddressWorkspaceTemplate extends GenericWorkspaceTemplate
{
    private static final long serialVersionUID = 1L;

    @Override
    public IView getDefaultView(String workspaceName)
    {
        // Returns a new NameAndAddressView on each call, the same type that heads the getViews
        // list.
        return new NameAndAddressView();
    }

    @Override
    public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName)
    {
        List<IDocumentTemplate<?>> _templates = new ArrayList<>();

        _templates.add(new NameAndAddressDocumentTemplate());

        return _templates;
    }

    @Override
    public Class<? extends IPriorityControl> getPriorityControlClass()
    {
        return DisabledStatusPriorityControl.class;
    }

    @Override
    public Class<? extends IStatusControl> getStatusControlClass()
    {
        // The same class serves as both the priority control and the status control for this
        // workspace.
        return DisabledStatusPriorityControl.class;
    }

    @Override
    public List<IView> getViews(String workspaceName)
    {
        List<IView> _views = new ArrayList<>();

        _views.add(new NameAndAddressView());
        _views.add(new NameAndAddressNewsView());
        _views.add(new NameAndAddressSoftRemovalView());

        return _views;
    }

    @Override
    public ColumnQueries getColumnQueries()
    {
        ColumnQueries columnQueries=super.getColumnQueries();

        // Hidden here in the same way that NameAndAddressViewPanel and
        // NameAndAddressSoftRemovalViewPanel hide their own column queries.
        columnQueries.setVisible(false);

        return columnQueries;
    }

}
