/*
 * Ajax link on a document page that toggles the enduring lock of the page's document. The page
 * itself is the document: getDocument casts findPage, and both the label model and onClick read
 * isLockedEnduring from it. calculateVisibility uses the document's permissions and state to
 * decide whether the link is shown. After a toggle the link adds itself to the Ajax target and
 * broadcasts a refresh event across the page.
 */
package dlab.memyak.locking;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.memyak.document.IDocument;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Link which controls whether the content is locked enduringly.
 */
public class EnduringLockingActionLink extends IndicatingAjaxActionLink {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Model for link label.
     */
    private class LinkLabelModel extends Model<String> {

        /**
         * Serial version.
         */
        private static final long serialVersionUID = 1L;

        /**
         * @see Model#getObject()
         */
        @Override
        public String getObject() {
            // Evaluated on each render, so the label follows the current lock state without being
            // reset.
            if (getDocument().isLockedEnduring()) {
                return getString("contentHasEnduringLockLabel");
            } else {
                return getString("contentWithoutEnduringLockLabel");
            }
        }
    }

    /**
     * Constructor.
     */
    public EnduringLockingActionLink() {
        init();
    }

    /**
     * Constructor.
     * @param id Id of this component.
     */
    public EnduringLockingActionLink(final String id) {
        super(id);
        init();
    }

    /**
     * @see IndicatingAjaxActionLink#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility() {
        IDocument<?> _page = getDocument();
        if (_page != null) {
            // Shown to users who may lock or who hold ADMIN_ROLE, but never for a version view or
            // for a document carrying a soft-removal marker.
            setVisibilityAllowed((_page.isAllowedToLock() || DatenlaborSession.get().getUser()
                    .hasRole("ADMIN_ROLE"))
                    && !_page.isVersion() && !_page.hasSoftRemovalMarker());
        } else {
            setVisibilityAllowed(false);
        }
        return isVisibilityAllowed();
    }

    /**
     * @return Document controlled by this link.
     */
    private IDocument<?> getDocument() {
        // Null when the link is not attached to a page, and a page that is not an IDocument makes
        // this cast throw ClassCastException.
        return (IDocument<?>) findPage();
    }

    /**
     * Initialize.
     */
    private void init() {
        add(new Hint(new StringResourceModel("enduringLockingHint", this, null)));
        setLabel(new LinkLabelModel());
        setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyLock());
    }

    /**
     * Toggle the enduring lock of the document.
     * @param target Ajax request target.
     */
    public void onClick(final AjaxRequestTarget target) {
        if (getDocument().isLockedEnduring()) {
            // Removing an enduring lock goes through enforceUnlock rather than lock, and the
            // locking status is hidden first.
            getDocument().setLockingStatusVisible(false);
            getDocument().enforceUnlock();
        } else {
            getDocument().lock(ILockingControl.LockingDuration.ENDURING);
            getDocument().setLockingStatusVisible(true);
        }
        // Without an Ajax target the link itself is not added, but the refresh event below is
        // still sent.
        if (target != null) {
            target.add(this);
        }
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    }

}
