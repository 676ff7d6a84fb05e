package dlab.memyak.locking;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.memyak.document.IEditableDocument;
import dlab.web.actions.AjaxActionButton;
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
 * Button which controls whether the content is locked enduringly.
 */
public class EnduringLockingActionButton extends AjaxActionButton {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Model for button label.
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
            // The label follows the current lock state on each render, so it flips after every
            // toggle.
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
    public EnduringLockingActionButton() {
        init();
    }

    /**
     * Constructor.
     * @param id Id of this component.
     */
    public EnduringLockingActionButton(final String id) {
        super(id);
        init();
    }

    /**
     * @return Document controlled by this button.
     */
    private IEditableDocument<?> getEditableDocument() {
        // Assumes the containing page implements IEditableDocument; any other page makes this cast
        // fail.
        return (IEditableDocument<?>) findPage();
    }

    /**
     * Initialize.
     */
    private void init() {
        add(new Hint(new StringResourceModel("enduringLockingHint", this, null)));
        setLabel(new ButtonLabelModel());
        setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyLock());
        // Default form processing is off so toggling the lock does not validate or submit the
        // form's edits.
        getButton().setDefaultFormProcessing(false);
    }

    /**
     * Show the button only to users allowed to lock a saved, current document.
     * @return Whether the button is visible.
     */
    public boolean calculateVisibility() {
        IEditableDocument<?> _page = getEditableDocument();
        if (_page != null) {
            // Lock permission or ADMIN_ROLE is needed, and new, version or soft-removed documents
            // never show the button.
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
        // The refresh event is broadcast before the lock changes; listeners that render in this
        // request still see the state after the toggle.
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        // An enduring lock becomes a non-enduring one here, so the document stays locked after the
        // click.
        if (getEditableDocument().isLockedEnduring()) {
            getEditableDocument().lock(ILockingControl.LockingDuration.NOT_ENDURING);
        } else {
            getEditableDocument().lock(ILockingControl.LockingDuration.ENDURING);
        }
    }

}
