/*
 * Stores rankings as utility nodes named after the requesting user and placed under '<content
 * path>/<utility root name>', with the root named "Ranking" by default. Ranking and removing
 * delegate to the inherited store and remove. Reading delegates to loadDecorationContent.
 */
package dlab.content.utility;

import dlab.api.content.ranking.IContentRanking;
import dlab.api.content.ranking.IRankingManager;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.TextMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RankingService <T extends IContentRanking, P> extends UtilityDecoratorService<T, P> implements IRankingManager<T, P>{

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(VotingService.class);
  public static final String RANKING_UTILITY_NODE = "Ranking";

  public RankingService () {
    super(RANKING_UTILITY_NODE);
  }

  public RankingService (String utilityNodeName) {
    super (utilityNodeName);
  }
  
  public List<T> getAllRankings (IContentListRequest<T> request) {
    return loadDecorationContent (request);
  }
  
  public String getDecorationContentNodeName (IContentNodeRequest<T> request) {
    // Both overloads resolve to the user's name, so ranking the same content again targets the
    // same node name.
    return getDecorationContentNodeName((INodeTouchRequest)request);
  }

  public String getDecorationContentNodeName (INodeTouchRequest request) {
    return request.getUser().getName();
  }
  
  public String getDecorationRootNodePath (INodeTouchRequest request) {
    // String.valueOf turns a null content path into the text "null" instead of throwing.
    return new StringBuilder (String.valueOf(request.getContentPath())).append('/').append(getUtilityRootNodeName()).toString ();
  }
  public T getRanking (IContentNodeRequest<T> request) {
    return loadDecorationContent (request);
  }
  
  @SuppressWarnings("rawtypes")
  public boolean hasRanking (INodeTouchRequest request) {
    // Works on a deep copy, so clearing the id and replacing the path leave the caller's request
    // untouched. The new path points at this user's ranking node, so hasNode tells whether that
    // node exists.
    INodeTouchRequest clonedRequest = ObjectCloner.deepClone (request);
    clonedRequest.setContentId (null);
    clonedRequest.setContentPath (getDecorationContentNodePath (clonedRequest));
    try {
      return ((IContentManager) getContentManager()).hasNode(clonedRequest);
    }
    catch (Exception e) {
      logger.error ("Failure when trying to detect the ranking status for " + TextMessage.uidMessage (request.getUser().getName()), e);
      return false;
    }
  }
  
  public void rank (IContentNodeRequest<T> request, P parentContent) {
    store (request, parentContent);
  }
  
  public void removeRanking (INodeTouchRequest request, P parentContent) {
    remove (request, parentContent);
  }
}
