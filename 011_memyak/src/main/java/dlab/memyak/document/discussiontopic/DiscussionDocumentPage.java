/*
 * Read-mode page for discussion topics. Like the edit page, it removes the enduring-locking
 * actions and adds voting. It also replaces the generic edit link with one shown only to the
 * creator or to admins, and it shows content through the read-only panel.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.locking.EnduringLockingActionButton;
import dlab.memyak.locking.EnduringLockingActionLink;
import dlab.memyak.locking.EnduringLockingSubmitActionLink;
import dlab.memyak.voting.VotingActionLink;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Page displays discussion topic document in read mode.
 */
public class DiscussionDocumentPage extends DocumentPage<DiscussionTopicContent> {
    private static final long serialVersionUID = 1L;

    public DiscussionDocumentPage(IWorkspaceName workspaceName, IContentId id, IContentPath contentPath) {
        super(workspaceName, id, contentPath);
        init();
    }

    @Override
    public Panel createDialogContent(String id) {
        return new DiscussionDocumentContentPanel(id, getModel());
    }

    /**
     * A Label with no model of its own is used as the dialog title.
     */
    public Component createDialogTitle(String id) {
        return new Label(id);
    }

    public Class<? extends IDocumentTemplate<DiscussionTopicContent>> getDocumentTemplateClass() {
        return DiscussionDocumentTemplate.class;
    }

    private void init() {
        removeDialogActions(EnduringLockingActionButton.class);
        removeDialogActions(EnduringLockingActionLink.class);
        removeDialogActions(EnduringLockingSubmitActionLink.class);
        addDialogContentAction(new VotingActionLink(getModel()));
        // Swaps the inherited edit action for one that also checks the creator or ADMIN_ROLE.
        replaceDialogAction(DocumentEditActionLink.class, new DiscussionTopicEditActionLink(getModel()));
    }
}
