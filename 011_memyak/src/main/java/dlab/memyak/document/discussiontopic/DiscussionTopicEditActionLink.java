/*
 * Edit link for discussion topics. It is shown only when the session user created the topic or
 * holds ADMIN_ROLE, and only when the inherited visibility rules also allow it.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.util.arg.Arg;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;

public class DiscussionTopicEditActionLink extends DocumentEditActionLink {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the topic's created info. The model is held here and detached in detachModels, not
     * passed to the superclass.
     */
    IModel<? extends ICreatedInfo> model;

    /**
     * Calls the superclass's no-argument constructor; a null model fails at once.
     */
    public DiscussionTopicEditActionLink(IModel<? extends ICreatedInfo> model) {
        Arg.notNull(model, "model");
        this.model = model;
    }

    public DiscussionTopicEditActionLink(String id, IModel<? extends ICreatedInfo> model) {
        super(id);
        Arg.notNull(model, "model");
        this.model = model;
    }

    @Override
    public boolean calculateVisibility() {
        // If user "u7" views a topic whose createdUid is "u7", the link shows whenever super
        // allows it. Another user without ADMIN_ROLE never sees it. The result is stored as
        // visibility-allowed and also returned.
        setVisibilityAllowed((DatenlaborSession.get().getUserId().equals(getModelObject().getCreatedUid())
                || DatenlaborSession.get().getUserRoles().contains("ADMIN_ROLE")) &&
                super.calculateVisibility());
        return isVisibilityAllowed();
    }

    public ICreatedInfo getModelObject() {
        return model.getObject();
    }

    @Override
    public void detachModels() {
        // Detaches this class's own model, which the superclass does not know about, and then lets
        // the superclass detach its models.
        model.detach();
        super.detachModels();
    }
}
