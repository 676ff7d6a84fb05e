/*
 * Extends the utility decorator service over IDirectAccessInfo content with Object as the auth
 * type, and adds voting calls that each take an INodeTouchRequest.
 */
package dlab.api.content.voting;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.utility.IUtilityDecoratorService;

import java.io.Serializable;
import java.util.List;

/**
 * Provides a structure to handle a voting system.
 */
public interface IVotingManager extends IUtilityDecoratorService<IDirectAccessInfo, Object>, Serializable {

  List<String> getAllVotings(INodeTouchRequest node);
  
  boolean hasVote(INodeTouchRequest node);

  void giveVote(INodeTouchRequest node);
  
  void removeVote(INodeTouchRequest node);
}
