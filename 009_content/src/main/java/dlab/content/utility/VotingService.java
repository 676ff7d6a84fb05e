package dlab.content.utility;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.voting.IVotingManager;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.TextMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Voting service, capable of collecting votes from identified users only.
 * 
 */
public class VotingService extends UtilityDecoratorService<IDirectAccessInfo, Object> implements IVotingManager {

    /**
     * logger object
     */
    private static final Logger logger = LoggerFactory.getLogger(VotingService.class);

    /**
     * the default voting utility node name
     */
    public static final String VOTING_UTILITY_NODE = "Voting";

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public VotingService() {
        super(VOTING_UTILITY_NODE);
    }

    /**
     * default constructor
     * 
     * @param utilityNodeName
     */
    public VotingService(String utilityNodeName) {
        super(utilityNodeName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDecorationContentNodeName(IContentNodeRequest<IDirectAccessInfo> request) {
        // Casting selects the touch-request overload, so the vote node is always named after the
        // user.
        return this.getDecorationContentNodeName((INodeTouchRequest) request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDecorationContentNodeName(INodeTouchRequest request) {
        // One vote node per user name, which makes a second vote by the same user address the same
        // node.
        return request.getUser().getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDecorationRootNodePath(INodeTouchRequest request) {
        return new StringBuilder().append(request.getContentPath()).append("/").append(this.getUtilityRootNodeName()).toString();
    }

    /**
     * {@inheritDoc}
     */
    public List<String> getAllVotings(INodeTouchRequest request) {
        return this.loadDecorationNodeNames(request);
    }

    /**
     * Checks whether the current user has already made a vote on the specified request object.
     * 
     * {@inheritDoc}
     */
    public boolean hasVote(INodeTouchRequest request) {
        INodeTouchRequest _request = ObjectCloner.deepClone(request);
        _request.setContentId(null);
        // The cloned request still carries the original content path, so the vote path is built
        // from it before being reassigned.
        _request.setContentPath(getDecorationContentNodePath(_request));

        try {
            return this.getContentManager().hasNode(_request);
        } catch (Exception e) {
            logger.error("Failure when trying to detect the voting status for " + TextMessage.uidMessage(request.getUser().getName()), e);
        }

        return false;
    }

    /**
     * this implementation permits only identified user to decorate.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isAllowedToDecorate(INodeTouchRequest request, Object parentContent) {
        // Anonymous requests (no user) are rejected before the user name is used for the node
        // path.
        if (request == null || (request != null && request.getUser() == null)) {
            return false;
        }

        return super.isAllowedToDecorate(request, parentContent);
    }

    /**
     * Stores the given voting data for the current node.
     * 
     * {@inheritDoc}
     */
    public void giveVote(INodeTouchRequest request) {
        // The permission check runs before the vote path is built, so a request with no user is
        // rejected before the node is named.
        if (!isAllowedToDecorate(request, null)) {
            return;
        }
        INodeTouchRequest _request = (INodeTouchRequest) ObjectCloner.deepClone(request);
        _request.setContentId(null);
        _request.setContentPath(getDecorationContentNodePath(_request));

        try {
            this.getContentManager().createUtilityNode(_request);
        } catch (Exception e) {
            logger.error("Failure when trying to make a voting for " + TextMessage.uidMessage(request.getUser().getName()), e);
        }
    }

    /**
     * this implementation returns {@code VotingService.class.getCanonicalName()}.
     * 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return VotingService.class.getCanonicalName();
    }

    /**
     * removes a given vote.
     * 
     * {@inheritDoc}
     */
    public void removeVote(INodeTouchRequest _request) {
        // Delegates to the generic removal with no parent content, so no parent listener is
        // notified.
        this.remove(_request, null);
    }

}
