/*
 * Edit page for discussion topics. It puts the editable content panel into the generic document
 * edit page, drops all three enduring-locking action types, adds a voting link and sets the delete
 * access roles before the inherited submit runs.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.directory.Roles;
import dlab.memyak.document.DocumentEditablePage;
import dlab.memyak.locking.EnduringLockingActionButton;
import dlab.memyak.locking.EnduringLockingActionLink;
import dlab.memyak.locking.EnduringLockingSubmitActionLink;
import dlab.memyak.voting.VotingActionLink;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Page displays editable discussion topic document.
 * User can view and edit discussion topic content.
 */
public class DiscussionDocumentEditablePage extends DocumentEditablePage<DiscussionTopicContent> {
    private static final long serialVersionUID = 1L;

    public DiscussionDocumentEditablePage(IWorkspaceName workspaceName, IContentId id, IContentPath contentPath) {
        super(workspaceName, id, contentPath);
        init();
    }

    @Override
    public Panel createDialogContent(String id) {
        return new DiscussionDocumentContentEditablePanel(id, getModel());
    }

    /**
     * Ties this page to the discussion document template.
     */
    public Class<? extends IDocumentTemplate<DiscussionTopicContent>> getDocumentTemplateClass() {
        return DiscussionDocumentTemplate.class;
    }

    /**
     * Runs after super(...) has returned, so it works on the dialog actions the page holds at that
     * point.
     */
    private void init() {
        removeDialogActions(EnduringLockingActionButton.class);
        removeDialogActions(EnduringLockingSubmitActionLink.class);
        removeDialogActions(EnduringLockingActionLink.class);
        addDialogContentAction(new VotingActionLink(getModel()));
    }

    /**
     * Delete rights go to ADMIN_ROLE plus the topic's owner. If user "u7" creates a topic, the
     * roles become ADMIN_ROLE and u7. If an admin later edits it, the roles stay ADMIN_ROLE and
     * u7, taken from the stored createdUid and not from the editor.
     */
    @Override
    public void onSubmit() {
        if (!isNew()) {
            getModelObject().setNodeDeleteAccessRoles((new Roles("ADMIN_ROLE",
                    getModelObject().getCreatedUid())).toArray(new String[0]));

        } else {
            getModelObject().setNodeDeleteAccessRoles((new Roles("ADMIN_ROLE",
                    DatenlaborSession.get().getUserId())).toArray(new String[0]));
        }

        // The roles are set first so they are already on the object when the inherited submit
        // handling runs.
        super.onSubmit();
    }
}
