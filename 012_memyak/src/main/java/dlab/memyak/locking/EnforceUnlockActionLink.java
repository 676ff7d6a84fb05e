package dlab.memyak.locking;

import dlab.api.memyak.document.IDocument;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.StringResourceModel;

/**
 * Link to enforce unlocking a document.
 */
public class EnforceUnlockActionLink extends IndicatingAjaxActionLink {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public EnforceUnlockActionLink() {
        init();
    }

    /**
     * Constructor.
     * @param id ID.
     */
    public EnforceUnlockActionLink(final String id) {
        super(id);
        init();
    }

    /**
     * @return Document, which the current page represents if it represents one.
     */
    private IDocument<?> getDocument() {
        // Uses getPage, which requires an attached component; calculateVisibility checks the page
        // type before any call.
        return ((IDocument<?>) getPage());
    }

    /**
     * Initialize.
     */
    private void init() {
        setLabel(new StringResourceModel("enforcedUnlockingLabel", this, null));
    }

    /**
     * @see IndicatingAjaxActionLink#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility() {
        Page _page = findPage();
        if (_page != null && _page instanceof IDocument) {
            // Shown only for a lock that is not enduring, on a document without soft-removal
            // marker, to admins or when isLockedForCurrentUser holds; enduring locks are released
            // through the enduring locking link.
            setVisibilityAllowed(getDocument().isLocked()
                    && (DatenlaborSession.get().getUser().hasRole("ADMIN_ROLE")
                            || getDocument().isLockedForCurrentUser())
                    && !getDocument().hasSoftRemovalMarker() && !getDocument().isLockedEnduring());
        } else {
            setVisibilityAllowed(false);
        }
        return isVisibilityAllowed();
    }

    /**
     * Unlock the document regardless of its lock owner.
     * @param target Ajax request target.
     */
    public void onClick(final AjaxRequestTarget target) {
        // Unlocks regardless of who holds the lock, then broadcasts so other components refresh.
        getDocument().enforceUnlock();
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    }

}
