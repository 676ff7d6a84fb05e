package dlab.memyak.subscription;

import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.utility.SubscriptionService;
import dlab.memyak.MemyakApplication;
import dlab.util.arg.Arg;
import dlab.web.actions.AjaxActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;

/**
 * This panel shows the status of the actual subscription and can activate or deactivate the
 * subscription for a complete workspace.
 */
public class WorkspaceSubscriptionActionLink extends AjaxActionLink
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The name of the workspace for which the subscription should be created. */
    private IModel<String> workspaceName;

    /**
     * Constructor. The given workspace name must'nt be null.
     * 
     * @param workspaceName name of the workspace from which the subscription should be created
     */
    public WorkspaceSubscriptionActionLink(IModel<String> workspaceName)
    {
        // The model itself must not be null, but its value is only read later, when a request is
        // built.
        Arg.notNull(workspaceName, "workspaceName");

        this.workspaceName = workspaceName;

        // The subscribed label contains a raw span element, so escaping must stay off.
        setEscapeModelStrings(false);
    }

    /**
     * Constructor. Sets the markup id. The given workspace name must'nt be null.
     * 
     * @param workspaceName name of the workspace from which the subscription should be created
     */
    public WorkspaceSubscriptionActionLink(String id, IModel<String> workspaceName)
    {
        super(id);

        Arg.notNull(workspaceName, "workspaceName");

        this.workspaceName = workspaceName;

        setEscapeModelStrings(false);
    }

    /**
     * Activates or deactivates the link. Only if the link is allowed to set for this subscription.
     */
    @Override
    public boolean calculateVisibility()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        // Only the workspace name is set, with no content path, so the request addresses the
        // workspace as a whole.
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

        // Only a SubscriptionService is swapped for its workspace-level service; any other manager
        // is used as it stands, for node-level and workspace calls alike.
        if (subscriptionService instanceof SubscriptionService)
        {
            subscriptionService =
                    ((SubscriptionService) subscriptionService)
                            .getWorkspaceSubscriptionService();
        }

        return subscriptionService;
    }

    /**
     * @return true if the actual node is a subscription
     */
    private boolean isSubscription()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        // Only an ALL subscription counts here, so a CREATE-only workspace subscription shows as
        // unsubscribed and a click would call subscribe with ALL.
        return getSubscriptionService().hasSubscription(request,
                ISubscriptionManager.SubscriptionType.ALL);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.wicket.Component#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        if (isSubscription())
        {
            setLabel("<span class=\"toggle\">@</span> "
                    + getNavigationConfig().getLabelSubscriptionMail().getObject());
            setAccessKey(getNavigationConfig().getAccessKeyUnsubscribe());
        }
        else
        {
            setLabel(getNavigationConfig().getLabelSubscribeMail());
            setAccessKey(getNavigationConfig().getAccessKeySubscribe());
        }

        super.onConfigure();
    }

    /**
     * Toggles the subscription of the actual workspace.
     */
    public void onClick(AjaxRequestTarget target)
    {
        // The state is queried again at click time, so the toggle follows the service's current
        // state rather than the rendered label.
        if (isSubscription())
        {
            // Is a subscription, remove it
            unsubscribe();
        }
        else
        {
            // Is not a subscription, set it
            subscribe();
        }

        // The target can be null without Ajax; the component is then not re-rendered through this
        // target.
        if (target != null)
        {
            target.add(this);
        }

    }

    /**
     * Creates a subscription on the actual workspace.
     */
    private void subscribe()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(workspaceName.getObject());

        getSubscriptionService()
                .subscribe(request, ISubscriptionManager.SubscriptionType.ALL);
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
