/*
 * Form-submitting Ajax link that toggles the enduring lock of the page's editable document. It is
 * the same switch as the plain action link, but wired as a submit. The page is cast to
 * IEditableDocument, and the label model reads its lock state at render time. calculateVisibility
 * gates the link on permissions and document state, and onSubmit broadcasts a refresh event and
 * then flips the lock duration.
 */
package dlab.memyak.locking;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.memyak.document.IEditableDocument;
import dlab.web.actions.AjaxSubmitActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Ajax link which controls whether the content is locked enduringly.
 */
public class EnduringLockingSubmitActionLink extends AjaxSubmitActionLink {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Model for link label.
     */
    private class ButtonLabelModel extends Model<String> {

        /**
         * Serial version.
         */
        private static final long serialVersionUID = 1L;

        /**
         * @see Model#getObject()
         */
        @Override
        public String getObject() {
            if (getEditableDocument().isLockedEnduring()) {
                return getString("contentHasEnduringLockLabel");
            } else {
                return getString("contentWithoutEnduringLockLabel");
            }
        }
    }

    /**
     * Constructor.
     */
    public EnduringLockingSubmitActionLink() {
        init();
    }

    /**
     * Constructor.
     * @param id Id of this component.
     */
    public EnduringLockingSubmitActionLink(final String id) {
        super(id);
        init();
    }

    /**
     * @return Document controlled by this link.
     */
    private IEditableDocument<?> getEditableDocument() {
        // A page that is not an IEditableDocument makes this cast throw ClassCastException, and an
        // unattached link gets null.
        return (IEditableDocument<?>) findPage();
    }

    /**
     * Initialize.
     */
    private void init() {
        add(new Hint(new StringResourceModel("enduringLockingHint", this, null)));
        setLabel(new ButtonLabelModel());
        setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyLock());
        // With default form processing off, Wicket skips validation and model updates for the
        // surrounding form, so toggling the lock neither checks nor stores unsaved edits.
        getLink().setDefaultFormProcessing(false);
    }

    /**
     * @see AjaxSubmitActionLink#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility() {
        IEditableDocument<?> _page = getEditableDocument();
        if (_page != null) {
            // Besides lock permission or ADMIN_ROLE, the document must be saved (not new), must
            // not be a version and must not be soft-removed.
            setVisibilityAllowed((_page.isAllowedToLock() || DatenlaborSession.get()
                    .getUser().hasRole("ADMIN_ROLE"))
                    && !_page.isNew() && !_page.isVersion() && !_page.isSoftRemoval());
        } else {
            setVisibilityAllowed(false);
        }
        return isVisibilityAllowed();
    }

    /**
     * Toggle the enduring lock of the document.
     * @param target Ajax request target.
     * @param form Submitted form.
     */
    public void onSubmit(final AjaxRequestTarget target, final Form<?> form) {
        // Wicket delivers the event synchronously, so its handlers run before the lock duration
        // changes below.
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        if (getEditableDocument().isLockedEnduring()) {
            // Switching the enduring lock off still calls lock, now with NOT_ENDURING, instead of
            // unlocking the document.
            getEditableDocument().lock(ILockingControl.LockingDuration.NOT_ENDURING);
        } else {
            getEditableDocument().lock(ILockingControl.LockingDuration.ENDURING);
        }
    }

}
