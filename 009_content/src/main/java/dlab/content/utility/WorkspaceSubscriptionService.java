package dlab.content.utility;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentListRequest;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSubscriptionService extends UtilityDecoratorService<Subscription, Object>
		implements ISubscriptionManager<Subscription> {

	private final static Logger logger = LoggerFactory.getLogger(WorkspaceSubscriptionService.class);

	/** Root node path of the subscription service. */
	private static final String MAIL_SUBSCRIPTION_UTILITY_NODE = "/Subscription/Mail";

	private static final long serialVersionUID = 1L;

	/**
	 * Utility method to extract the user id from the specified
	 * <code>subscription</code>.
	 * 
	 * @param subscription
	 *            The subscription which is transformed.
	 * @return The extracted user id.
	 * 
	 */
	private String extractUserId(Subscription subscription) {
		// The user id is the last path segment; with no '/' in the path, lastIndexOf gives -1 and
		// the whole path is returned.
		int idx = subscription.getContentPath().lastIndexOf('/');
		return subscription.getContentPath().substring(idx + 1);
	}

	/**
	 * @see dlab.api.content.decoration.IContentDecoratorService#getDecorationContentNodeName(dlab.api.content.service.IContentNodeRequest)
	 */
	@Override
	public String getDecorationContentNodeName(IContentNodeRequest<Subscription> request) {
		// Delegates to the touch-request overload so both request types give the same node name.
		return getDecorationContentNodeName((INodeTouchRequest) request);
	}

	/**
	 * @see dlab.content.utility.UtilityDecoratorService#getDecorationContentNodeName(dlab.api.content.service.INodeTouchRequest)
	 */
	@Override
	public String getDecorationContentNodeName(INodeTouchRequest request) {
		// The user name is the node name, so each user has at most one subscription node per
		// content path.
		return request.getUser().getName();
	}

	/**
	 * @see dlab.api.content.decoration.IContentDecoratorService#getDecorationRootNodePath(dlab.api.content.service.INodeTouchRequest)
	 */
	@Override
	public String getDecorationRootNodePath(INodeTouchRequest request) {
		return MAIL_SUBSCRIPTION_UTILITY_NODE;
	}

	/**
	 * Returns the directory service used to resolve the subscribed persons.
	 * 
	 * @return The directory service of the application.
	 */
	public IDirectory<IPerson> getDirectoryService() {
		return DatenlaborApplication.get().getDirectoryService();
	}

	/**
	 * @see dlab.api.content.notification.ISubscriptionManager#getSubscribers(dlab.api.content.service.INodeTouchRequest,
	 *      ISubscriptionManager.SubscriptionType)
	 */
	@Override
	public List<IPerson> getSubscribers(INodeTouchRequest request, SubscriptionType type) {

		IContentListRequest<Subscription> newRequest = transformRequest(request);
		loadDecorationContent(newRequest);

		List<Subscription> subscribers = newRequest.getContent();
		// A missing content list becomes an empty, mutable list, because the loop below appends to
		// it.
		if (subscribers == null) {
			subscribers = new ArrayList<Subscription>();
		}

		// Append to the list of subscribers all users which have subscribed for
		// everything.
		List<String> nodes = loadDecorationNodeNames(newRequest);
		// Node names that have no entry in the loaded content are added as ALL subscriptions, so a
		// user stored only as a node still counts as subscribed to everything; hasSubscriber keeps
		// a user already in the list from being added twice.
		for (String name : nodes) {
			if (hasSubscriber(subscribers, name) == false) {
				subscribers.add(new Subscription(name, SubscriptionType.ALL.name()));
			}
		}

		List<IPerson> resultList = new ArrayList<IPerson>();
		if (subscribers != null) {
			for (Subscription subscription : subscribers) {

				boolean createSubscription = StringUtils.isEqual(SubscriptionType.CREATE.name(),
						subscription.getType());
				// A null type matches every subscription, the same as ALL; CREATE keeps only
				// subscriptions whose stored type is CREATE.
				if ((SubscriptionType.CREATE.equals(type) && createSubscription)
						|| SubscriptionType.ALL.equals(type) || (type == null)) {

					// Subscriptions whose user id the directory cannot resolve to a person are
					// dropped silently.
					IPerson person = getDirectoryService().searchPersonByUid(extractUserId(subscription));
					if (person != null) {
						resultList.add(person);
					}
				}
			}
			return resultList;
		}
		return resultList;
	}

	/**
	 * @see dlab.api.content.notification.ISubscriptionManager#hasSubscription(dlab.api.content.service.INodeTouchRequest,
	 *      ISubscriptionManager.SubscriptionType)
	 */
	public boolean hasSubscription(INodeTouchRequest request, SubscriptionType type) {
		IContentNodeRequest<Subscription> newRequest = SubscriptionService.transformRequest(request);
		newRequest.setContentPath(getDecorationContentNodePath(newRequest));
		try {
			boolean hasNode = getContentManager().hasNode(newRequest);

			// Load type for the complex check of a create subscription.
			if (hasNode && SubscriptionType.CREATE.equals(type)) {
				getContentManager().loadContentNode(newRequest);
				return StringUtils.isEqual(type.name(), newRequest.getContent().getType());
			}

			return hasNode;
		} catch (Exception _t) {
			logger.error("Failure when trying to detect the subscription status for "
					+ TextMessage.uidMessage(request.getUser().getName()), _t);
			return false;
		}
	}

	/**
	 * Utility method to test if an existing subscription exists.
	 * 
	 * @param subscriptions
	 *            A list of existing subscriptions.
	 * @param name
	 *            The id of the user.
	 * @return <code>true</code> If the indicated user is already in list of
	 *         subscribed users.
	 */
	private boolean hasSubscriber(List<Subscription> subscriptions, String name) {
		for (Subscription s : subscriptions) {
			if (StringUtils.isEqual(extractUserId(s), name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see dlab.api.content.decoration.IContentDecoratorService#isAllowedToDecorate(dlab.api.content.service.INodeTouchRequest,
	 *      java.lang.Object)
	 */
	@Override
	public boolean isAllowedToDecorate(INodeTouchRequest request, Object parent) {
		// Decoration needs a user who is an IPerson with a non-empty mail address, since
		// subscribers are notified by mail.
		if ((request == null) || ((request != null) && request.getUser() == null)) {
			return false;
		}
		if (request.getUser() instanceof IPerson == false) {
			return false;
		}
		if (StringUtils.isEmpty(((IPerson) request.getUser()).getMailAddress())) {
			return false;
		}
		// Any error from the access check, including an Error, counts as a refusal.
		try {
			return isAllowedToEdit(request, parent);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Checks whether the user of the request may edit the workspace of the
	 * request.
	 * 
	 * @param request
	 *            The node touch request.
	 * @param parent
	 *            The parent object.
	 * @return <code>true</code> if the user is allowed to edit the workspace.
	 */
	public boolean isAllowedToEdit(INodeTouchRequest request, Object parent) throws Exception {
		// Subscribing is tied to EDIT rights on the whole workspace named in the request, not to
		// rights on the single content path.
		return getContentManager().getNodeManager().getAccessManager()
				.isAllowedTo(IAccessManager.Operation.EDIT, request.getWorkspaceName(), request.getUser());
	}

	/**
	 * @see dlab.api.content.notification.ISubscriptionManager#subscribe(dlab.api.content.service.INodeTouchRequest,
	 *      ISubscriptionManager.SubscriptionType)
	 */
	@SuppressWarnings("unchecked")
	public void subscribe(INodeTouchRequest request, SubscriptionType type) {
		IContentNodeRequest<Subscription> newRequest = SubscriptionService.transformRequest(request);
		// Only the type name is stored; the node name comes from the requesting user when the
		// request is stored.
		newRequest.setContent(new Subscription(type.name()));
		store(newRequest, null);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return WorkspaceSubscriptionService.class.getCanonicalName();
	}

	/**
	 * Transform the node touch request into a content list request. This
	 * request is needed to load the decoration content.
	 * 
	 * @param request
	 *            The old node touch request.
	 * @return The transformed content list request.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private IContentListRequest<Subscription> transformRequest(INodeTouchRequest request) {
		// A fresh list request scoped to utility content, carrying the caller's workspace, path
		// and user; the content id is cleared so that all subscriptions under the path are listed,
		// not a single node.
		IContentListRequest<Subscription> newRequest = (IContentListRequest) new ContentListRequest();
		newRequest.setWorkspaceName(request.getWorkspaceName());
		newRequest.setContentPath(request.getContentPath());
		newRequest.setContentId(null);
		newRequest.setUser(request.getUser());
		newRequest.setContentClass(Subscription.class);
		newRequest.setUtilityScope(true);
		return newRequest;
	}

	/**
	 * @see dlab.api.content.notification.ISubscriptionManager#unsubscribe(dlab.api.content.service.INodeTouchRequest)
	 */
	public void unsubscribe(INodeTouchRequest request) {
		remove(request, null);
	}
}
