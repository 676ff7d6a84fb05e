/*
 * Manages mail subscriptions, where each subscribing user gets a utility node named after their
 * user name under '<content path>/Subscription/Mail'. Node subscribers are found by turning those
 * node names back into persons through the application's directory service. They are merged with
 * subscribers from a workspace-level service, except for CREATE, which uses workspace subscribers
 * alone. isAllowedToDecorate refuses users that are not persons or that have no mail address.
 */
package dlab.content.utility;

import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentNodeRequest;
import dlab.util.collection.CollectionUtils;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SubscriptionService extends UtilityDecoratorService<IDirectAccessInfo, Object>
implements ISubscriptionManager<IDirectAccessInfo>{

  private static final String MAIL_SUBSCRIPTION_UTILITY_NODE = "Subscription/Mail";
  private static final long serialVersionUID = 1L;

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static IContentNodeRequest<Subscription> transformRequest (INodeTouchRequest request) {
    // Builds a fresh request for the Subscription class in utility scope. It copies workspace,
    // path and user but not the content id, and callers then replace the path with the decoration
    // node path.
    IContentNodeRequest<Subscription> newRequest = (IContentNodeRequest) new ContentNodeRequest ();
    newRequest.setWorkspaceName (request.getWorkspaceName());
    newRequest.setContentId (null);
    newRequest.setContentPath (request.getContentPath ());
    newRequest.setUser (request.getUser ());
    newRequest.setContentClass (Subscription.class);
    newRequest.setUtilityScope (true);
    return newRequest;
  }
  
  private ISubscriptionManager<?> workspaceSubscriptionService;
  
  public SubscriptionService () {
    super(MAIL_SUBSCRIPTION_UTILITY_NODE);
    // Each instance creates its own workspace-level service, which getSubscribers queries.
    workspaceSubscriptionService = new WorkspaceSubscriptionService();
  }
  
  @Override
  public String getDecorationContentNodeName (IContentNodeRequest<IDirectAccessInfo> request) {
    return getDecorationContentNodeName((INodeTouchRequest)request);
  }
  
  @Override
  public String getDecorationContentNodeName (INodeTouchRequest request) {
    return request.getUser().getName();
  }
  
  @Override
  public String getDecorationRootNodePath (INodeTouchRequest request) {
    // String.valueOf turns a null content path into "null" instead of throwing.
    return new StringBuilder (String.valueOf(request.getContentPath())).append('/').append(getUtilityRootNodeName()).toString ();
  }
  
  /**
   * Fetched from the running application on each call rather than held in a field.
   */
  public IDirectory<IPerson> getDirectoryService() {
    return DatenlaborApplication.get().getDirectoryService();
  }
  
  public List<IPerson> getNodeSubscribers (INodeTouchRequest request) {
    // Node names are user names, so each one is looked up as a uid. Names with no matching person
    // are skipped, and the returned list is never null.
    List<String> subscribers = loadDecorationNodeNames (request);
    List<IPerson> resultList = new ArrayList<IPerson>();
    if (subscribers != null) {
      for (String subscriberId : subscribers ) {
        IPerson person = getDirectoryService().searchPersonByUid(subscriberId);
        if (person != null) {
          resultList.add(person);
        }
      }
      return resultList;
    }
    else {
      return resultList;
    }
  }

  @Override
  public Collection<IPerson> getSubscribers (INodeTouchRequest request, SubscriptionType type) {
    Collection<IPerson> workspaceSubscribers = workspaceSubscriptionService.getSubscribers(request, type);
    // For CREATE only workspace subscribers count; for every other type the node and workspace
    // subscribers are unioned.
    if (!SubscriptionType.CREATE.equals(type)) {
      List<IPerson> nodeSubscribers = getNodeSubscribers(request);
      return CollectionUtils.union (nodeSubscribers, workspaceSubscribers);
    }
    else {
      return workspaceSubscribers;
    }
  }
  
  public ISubscriptionManager<?> getWorkspaceSubscriptionService () {
    return workspaceSubscriptionService;
  }
  
  public boolean hasSubscription (INodeTouchRequest request, SubscriptionType type) {

    IContentNodeRequest<Subscription> nodeRequest = transformRequest (request);
    nodeRequest.setContentId (null);
    // Points the request at this user's subscription node, so hasNode reports whether that node
    // exists.
    nodeRequest.setContentPath (getDecorationContentNodePath((INodeTouchRequest) nodeRequest));
    try {
      return getContentManager().hasNode(nodeRequest);
    }
    catch (Exception e) {
      // Any error is logged and answered as not subscribed.
      logger.error ("Failure when trying to detect the subscription status for " + TextMessage.uidMessage (request.getUser().getName()), e);
      return false;
    }
  }
  
  @Override
  public boolean isAllowedToDecorate(INodeTouchRequest request, Object parentContent) {
    if (request != null) {
      if (request == null || request.getUser () != null) {
        // Only an IPerson carries a mail address, so other user types are refused. A person with
        // an empty address is refused before the inherited checks run.
        if (request.getUser () instanceof IPerson) {
          // try to drop the request automatically if no mail address has been provided by the user...
          if (StringUtils.isEmpty (((IPerson)request.getUser ()).getMailAddress())) {
            return false;
          }
          else {
            return super.isAllowedToDecorate(request, parentContent);
          }
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }
  
  public void subscribe (INodeTouchRequest request, SubscriptionType type) {
    IContentNodeRequest<Subscription> nodeRequest = transformRequest (request);
    // The decoration path is computed from the original request. Failures in createUtilityNode are
    // logged and not rethrown, so the caller gets no signal.
    nodeRequest.setContentPath(getDecorationContentNodePath(request));
    nodeRequest.setContentId (null);
    try {
      getContentManager().createUtilityNode(nodeRequest);
    }
    catch (Exception e) {
      logger.error ("Failure when trying to make a subscription for " + TextMessage.uidMessage (request.getUser().getName()), e);
    }
  }
  
  public void unsubscribe (INodeTouchRequest request) {
    // Removes this user's subscription node for the content, passing no parent content.
    remove (request, null);
  }
}
