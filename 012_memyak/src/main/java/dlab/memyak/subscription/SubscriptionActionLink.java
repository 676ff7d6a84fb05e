package dlab.memyak.subscription;

import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.memyak.MemyakApplication;
import dlab.web.actions.AjaxActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;

/**
 * This panel shows the status of the actual subscription and can activate or deactivate the subscription.
 */
public class SubscriptionActionLink extends AjaxActionLink
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The content from which the subscription should be created. */
    private IModel< ? extends IDirectAccessInfo> content;

    /**
     * Constructor. The given content model must'nt be null.
     * 
     * @param content model with the necessary content informations
     */
    public SubscriptionActionLink(IModel< ? extends IDirectAccessInfo> content)
    {
        init(content);
    }

    /**
     * Constructor. Sets the markup id. The given content model must'nt be null.
     * 
     * @param content model with the necessary content informations
     */
    public SubscriptionActionLink(String id, IModel< ? extends IDirectAccessInfo> content)
    {
        super(id);
        init(content);
    }

    /**
     * Prepares the necessary properties.
     * 
     * @param content model with the necessary content informations
     */
    private void init(IModel< ? extends IDirectAccessInfo> content)
    {
        // Guarded here rather than at use, because every later call dereferences
        // content.getObject() and would otherwise fail only on first render or click.
        if (content == null) { throw new IllegalArgumentException(
                "Given content model must not be null."); }

        this.content = content;

        // The subscribed label is built with a raw span element, so escaping must stay off or the
        // markup would show as text.
        setEscapeModelStrings(false);
    }

    /**
     * Activates or deactivates the link. Only if the link is allowed to set for this subscription.
     */
    @Override
    public boolean calculateVisibility()
    {
        // A fresh request is built on each call so it always carries the current session user and
        // the model's current workspace and path, never values captured at construction.
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(content.getObject().getWorkspaceName());
        request.setContentPath(content.getObject().getContentPath());

        // The computed permission is stored as the visibility-allowed flag and then returned, so
        // both Wicket and the caller see the same decision.
        setVisibilityAllowed(getSubscriptionService()
                .isAllowedToDecorate(request, null));

        return isVisibilityAllowed();
    }

    /**
     * @return actual subscription service
     */
    private ISubscriptionManager< ? > getSubscriptionService()
    {
        return MemyakApplication.get().getSubscriptionService();
    }

    /**
     * @return true if the actual node is a subscription
     */
    private boolean isSubscription()
    {
        // The ALL type is checked here, so a subscription of any narrower type on this node does
        // not count as subscribed for the toggle.
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(content.getObject().getWorkspaceName());
        request.setContentPath(content.getObject().getContentPath());

        return getSubscriptionService().hasSubscription(request,
                ISubscriptionManager.SubscriptionType.ALL);
    }

    /**
     * Toggles the subscription of the actual content.
     */
    public void onClick(AjaxRequestTarget target)
    {
        // The state is read again at click time instead of trusting the rendered label, so a
        // change made elsewhere since rendering is toggled from its real state.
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

        // The target can be null when the link runs without Ajax, in which case there is nothing
        // to re-render.
        if (target != null)
        {
            // Re-rendering this link runs onConfigure again, which swaps label and access key to
            // match the new state.
            target.add(this);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.wicket.Component#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        // The label and access key are chosen on every configure pass, so each render reflects the
        // current subscription state.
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

        // The label and access key are set before the parent configure runs.
        super.onConfigure();
    }

    /**
     * Creates a subscription on the actual content.
     */
    private void subscribe()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(content.getObject().getWorkspaceName());
        request.setContentPath(content.getObject().getContentPath());

        getSubscriptionService()
                .subscribe(request, ISubscriptionManager.SubscriptionType.ALL);
    }

    /**
     * Removes a subscription of the actual content.
     */
    private void unsubscribe()
    {
        INodeTouchRequest request = new NodeTouchRequest();
        request.setUser(DatenlaborSession.get().getUser());
        request.setWorkspaceName(content.getObject().getWorkspaceName());
        request.setContentPath(content.getObject().getContentPath());

        getSubscriptionService().unsubscribe(request);
    }
}
