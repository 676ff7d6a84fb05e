package dlab.memyak.subscription;

import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.utility.SubscriptionService;
import dlab.memyak.MemyakApplication;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

/**
 * This panel shows the status of the actual subscription for a complete workspace and can activate
 * or deactivate the subscription.
 */
public class WorkspaceSubscriptionSelector extends AbstractAction
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The name of the workspace for which the subscription should be created. */
    private IModel<String> workspaceName;

    /**
     * Model with the possible subscription items.
     */
    private class SubscriptionChoices
            extends LoadableDetachableModel<ArrayList<TextListItem>>
    {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         *
         * @see org.apache.wicket.model.LoadableDetachableModel#load()
         */
        @Override
        protected ArrayList<TextListItem> load()
        {
            ArrayList<TextListItem> list = new ArrayList<TextListItem>();

            list.add(new TextListItem("none", getString("none")));
            list.add(new TextListItem("createSubscription",
                    getString("createSubscription")));
            list.add(new TextListItem("subscription", getString("subscription")));

            return list;
        }
    }

    /**
     * Model with the current subscription item.
     */
    private class SubscriptionModel extends Model<TextListItem>
    {
        private static final long serialVersionUID = 1L;

        /*
         * (non-Javadoc)
         * 
         * @see org.apache.wicket.model.Model#setObject(java.lang.Object)
         */
        @Override
        public void setObject(TextListItem object)
        {
            // Selecting an entry writes through to the service at once; nothing is stored in the
            // model itself. A name outside the three known ones does nothing.
            if (object.getName().equals("none"))
            {
                unsubscribe();
            }
            else if (object.getName().equals("subscription"))
            {
                subscribe(ISubscriptionManager.SubscriptionType.ALL);
            }
            else if (object.getName().equals("createSubscription"))
            {
                subscribe(ISubscriptionManager.SubscriptionType.CREATE);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.apache.wicket.model.Model#getObject()
         */
        @Override
        public TextListItem getObject()
        {
            // Always derived from the service, so the dropdown shows the persisted state even
            // after a write.
            return getSubscription();
        }
    }

    /**
     * Constructor. The given workspace name must'nt be null.
     * 
     * @param workspaceName name of the workspace from which the subscription should be created
     */
    public WorkspaceSubscriptionSelector(IModel<String> workspaceName)
    {
        // The single-argument constructor does not switch off escaping, unlike the constructor
        // that takes an id.
        Arg.notNull(workspaceName, "workspaceName");
        this.workspaceName = workspaceName;

        init();
    }

    /**
     * Constructor. Sets the markup id. The given workspace name must'nt be null.
     * 
     * @param workspaceName name of the workspace from which the subscription should be created
     */
    public WorkspaceSubscriptionSelector(String id, IModel<String> workspaceName)
    {
        super(id);

        Arg.notNull(workspaceName, "workspaceName");
        this.workspaceName = workspaceName;

        // Only this constructor switches off escaping, so the two constructors render labels
        // differently.
        setEscapeModelStrings(false);

        init();
    }

    /**
     * Initialize the panel.
     */
    private void init()
    {
        AjaxDropDown<TextListItem> choices =
                new AjaxDropDown<TextListItem>("choices", new SubscriptionModel(),
                        new SubscriptionChoices(), new ChoiceRenderer<TextListItem>(
                                "label", "name"))
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void onUpdate(AjaxRequestTarget target)
                    {
                        // The whole selector is re-rendered, so the dropdown re-reads its
                        // selection from the service after the change.
                        target.add(WorkspaceSubscriptionSelector.this);
                    }
                };

        add(choices);
    }

    /**
     * The selector has no label or access key of its own; these inherited members return neutral
     * values or ignore the argument.
     */
    public char getAccessKey()
    {
        return 0;
    }

    public IModel<String> getLabel()
    {
        return null;
    }

    public void setAccessKey(char accessKey)
    {
    }

    public void setAccessKey(IModel<String> accessKey)
    {
    }

    public void setAccessKey(String accessKey)
    {
    }

    @Override
    public void setLabel(IModel<String> actionLabel)
    {
    }

    @Override
    public void setLabel(String actionLabel)
    {
    }

    /**
     * Activates or deactivates the link. Only if the link is allowed to set for this subscription.
     */
    @Override
    public boolean calculateVisibility()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        setVisibilityAllowed(getSubscriptionService()
                .isAllowedToDecorate(request, null));

        return isVisibilityAllowed();
    }

    /**
     * @return actual workspace subscription service
     */
    private ISubscriptionManager< ? > getSubscriptionService()
    {
        ISubscriptionManager< ? > subscriptionService =
                MemyakApplication.get().getSubscriptionService();

        if (subscriptionService instanceof SubscriptionService)
        {
            subscriptionService =
                    ((SubscriptionService) subscriptionService)
                            .getWorkspaceSubscriptionService();
        }

        return subscriptionService;
    }

    /**
     * @return actual subscription item
     */
    private TextListItem getSubscription()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        // CREATE is tested before ALL, so if both are reported true the dropdown shows
        // "createSubscription".
        if (getSubscriptionService().hasSubscription(request,
                ISubscriptionManager.SubscriptionType.CREATE))
        {
            // Only the name is set; the dropdown matches it against the choices through the "name"
            // id property of the renderer.
            return new TextListItem("createSubscription");
        }

        if (getSubscriptionService().hasSubscription(request,
                ISubscriptionManager.SubscriptionType.ALL))
        {
            return new TextListItem("subscription");
        }

        // This is the fallback when neither type is present, and it matches the "none" choice.
        return new TextListItem("none");
    }

    /**
     * Creates a subscription on the actual workspace.
     * 
     * @param type type of subscription
     */
    private void subscribe(ISubscriptionManager.SubscriptionType type)
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        // Type is ALL or CREATE, depending on which dropdown entry was chosen.
        getSubscriptionService().subscribe(request, type);
    }

    /**
     * Removes a subscription of the actual workspace.
     */
    private void unsubscribe()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        getSubscriptionService().unsubscribe(request);
    }
}
