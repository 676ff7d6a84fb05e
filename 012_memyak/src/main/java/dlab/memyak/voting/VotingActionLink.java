/*
 * Toggles the current session user's vote on one content node through an Ajax link. Each voting
 * operation builds a fresh NodeTouchRequest from the session user and the content model's
 * workspace name and content path, then passes it to the voting service held by MemyakApplication.
 * The hasVote answer drives three things: the CSS class from VoteClass, the label chosen in
 * onConfigure, and the branch taken in onClick. Visibility comes from the service's
 * isAllowedToDecorate check. Caller-set label models override the resource strings only while they
 * yield a non-null value.
 */
package dlab.memyak.voting;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.voting.IVotingManager;
import dlab.content.manager.NodeTouchRequest;
import dlab.memyak.MemyakApplication;
import dlab.util.arg.Arg;
import dlab.web.actions.AjaxActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Aktions-Link zum Abgeben bzw. Zurücknehmen einer Stimme für einen Inhalt.
 */
public class VotingActionLink extends AjaxActionLink {

    /**
     * Beschriftung zum Abgeben einer Stimme (konfiguriertes Model oder Ressource "giveVoteLabel").
     */
    private class GiveVoteLabelModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Falls back to the "giveVoteLabel" resource when no model was set or the model yields
            // null. The link itself is passed as the model so the resource string can interpolate
            // its properties.
            if (VotingActionLink.this.giveVoteLabelModel != null && VotingActionLink.this.giveVoteLabelModel.getObject() != null) {
                return VotingActionLink.this.giveVoteLabelModel.getObject();
            } else {
                return VotingActionLink.this.getString("giveVoteLabel", new Model<VotingActionLink>(VotingActionLink.this));
            }
        }

    }


    /**
     * Beschriftung zum Zurücknehmen einer Stimme (konfiguriertes Model oder Ressource "removeVoteLabel").
     */
    private class RemoveVoteLabelModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Same fallback as the give-vote label, using the "removeVoteLabel" resource.
            if (VotingActionLink.this.removeVoteLabelModel != null && VotingActionLink.this.removeVoteLabelModel.getObject() != null) {
                return VotingActionLink.this.removeVoteLabelModel.getObject();
            } else {
                return VotingActionLink.this.getString("removeVoteLabel", new Model<VotingActionLink>(VotingActionLink.this));
            }
        }

    }

    /**
     * CSS-Klasse je nach Abstimmungsstatus des aktuellen Nutzers.
     */
    private class VoteClass extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // The AttributeModifier reads this model on each render, so the class follows the vote
            // state after every toggle without being reassigned.
            if (hasVoting()) {
                return "voting";
            }
            return "giveVote";
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * Every request build calls getObject() twice and dereferences the result. This model must
     * therefore yield a content object whenever the link is configured, rendered or clicked.
     */
    private IModel<? extends IDirectAccessInfo> content;

    private IModel<String> giveVoteLabelModel;

    private IModel<String> removeVoteLabelModel;

    /**
     * Constructor
     * 
     * @param content
     *            Inhalt, für den abgestimmt wird
     */
    public VotingActionLink(IModel<? extends IDirectAccessInfo> content) {
        super();
        // VALIDATE
        Arg.notNull(content, "content");
        this.content = content;

        // The class attribute is recomputed from hasVoting() each time the link renders.
        add(new AttributeModifier("class", new VoteClass()));
    }

    /**
     * Constructor
     * 
     * @param id
     *            Komponenten-ID
     * @param content
     *            Inhalt, für den abgestimmt wird
     */
    public VotingActionLink(String id, IModel<? extends IDirectAccessInfo> content) {
        super(id);
        // VALIDATE
        Arg.notNull(content, "content");
        this.content = content;

        add(new AttributeModifier("class", new VoteClass()));

    };

    @Override
    public boolean calculateVisibility() {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());

        // Null is passed as the second argument. The answer is stored as "visibility allowed" and
        // also returned, so a user the service denies never sees the link.
        setVisibilityAllowed(getVotingService().isAllowedToDecorate(_request, null));
        return isVisibilityAllowed();
    }

    private IVotingManager getVotingService() {
        return MemyakApplication.get().getVotingService();
    }

    /**
     * Gibt die Stimme des aktuellen Nutzers für den Inhalt ab.
     */
    public void giveVote() {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        getVotingService().giveVote(_request);

    }

    /**
     * @return true, falls der aktuelle Nutzer für den Inhalt abgestimmt hat
     */
    public boolean hasVoting() {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        return getVotingService().hasVote(_request);
    }

    /**
     * Schaltet die Stimme des aktuellen Nutzers um.
     */
    public void onClick(AjaxRequestTarget target) {

        // Reads the current state and then applies the opposite change, which costs two service
        // calls per click. For example, a user who has voted gets removeVote(), and the next
        // render shows the give-vote label.
        if (hasVoting()) {
            removeVote();
        } else {
            giveVote();
        }

        // Adds the link to the Ajax response so its label and class are redrawn with the new
        // state. With a null target, only the vote changes.
        if (target != null) {
            target.add(this);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onConfigure() {
        // The label is chosen on every configure pass, before super.onConfigure, so it matches the
        // state the service reports at render time. A fresh fallback model is installed each time.
        if (hasVoting()) {
            setLabel(new RemoveVoteLabelModel());
        } else {
            setLabel(new GiveVoteLabelModel());
        }
        super.onConfigure();
    }

    /**
     * Nimmt die Stimme des aktuellen Nutzers für den Inhalt zurück.
     */
    public void removeVote() {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        getVotingService().removeVote(_request);
    }

    /**
     * @param giveVoteLabelModel
     *            Beschriftung zum Abgeben einer Stimme
     */
    public void setGiveVoteLabelModel(IModel<String> giveVoteLabelModel) {
        this.giveVoteLabelModel = giveVoteLabelModel;

    }

    /**
     * @param removeVoteLabelModel
     *            Beschriftung zum Zurücknehmen einer Stimme
     */
    public void setRemoveVoteLabelModel(IModel<String> removeVoteLabelModel) {
        this.removeVoteLabelModel = removeVoteLabelModel;

    }

    /**
     * @return Anzahl der Stimmen für den Inhalt
     */
    public int votingCount() {
        INodeTouchRequest _request = new NodeTouchRequest();
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(this.content.getObject().getWorkspaceName());
        _request.setContentPath(this.content.getObject().getContentPath());
        // Returns the size of the list from getAllVotings for this node. The session user is set
        // on the request as well.
        return getVotingService().getAllVotings(_request).size();
    }
}
