package dlab.memyak.versioning;

import dlab.api.content.versioning.IVersionControl;
import dlab.api.memyak.document.IDocument;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.expander.AjaxExpandableTextAreaLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input that allows to collect a version name for the {@link #getDocument() document} and
 * {@link IDocument#checkIn(String) checks it in} as new version.
 */
public class VersioningActionLink
extends AjaxExpandableTextAreaLink {
	/**
	 * The class version id.
	 */
	private static final long serialVersionUID = 1L;

	/** Logging interface. */
	private static final Logger logger = LoggerFactory.getLogger(VersioningActionLink.class);


	/**
	 * Default construction (unique ID generation).
	 * @see #VersioningActionLink(String)
	 */
	public VersioningActionLink() {
		init();
	}

	/**
	 * Sets the component's id.
	 * @param id Name of the input, cannot be null or empty.
	 * @see #VersioningActionLink()
	 */
	public VersioningActionLink(String id) {
		super(id);
		init();
	}

	@Override
	public boolean calculateVisibility() {
		IDocument<?> _document = getDocument();
		if (_document != null) {
			// Throws a NullPointerException if the document has no versioning action.
			IVersionControl.VersioningAction _versioningAction = getDocument().getVersioningAction();
			// Offered only for on-demand versioning, and only on an editable current document that
			// is not a version, not checked in, not locked and not soft deleted.
			setVisibilityAllowed(
				(_versioningAction.equals(IVersionControl.VersioningAction.ON_DEMAND) ||
				 _versioningAction.equals(IVersionControl.VersioningAction.ON_DEMAND_AND_ON_USER_CHANGE)) &&
				 !getDocument().isVersion() && !getDocument().isCheckedIn() && 
				 !getDocument().isLocked() && getDocument().isAllowedToEdit() &&
				 !getDocument().hasSoftRemovalMarker());
		} else {
			setVisibilityAllowed(false);
		}
		return isVisibilityAllowed();
	}

	/**
	 * Returns the document the input allows to version (check in).
	 * The document is extracted from the page of the component.
	 * @return Document model to {@link IDocument#checkIn(String) version}.
	 * Null, if this component is on a page not supporting {@link IDocument}.
	 */
	public IDocument<?> getDocument() {
		try {
			// Any page that is not an IDocument makes the cast throw; this is reported as null.
			return (IDocument<?>) getPage();
		} catch (Throwable _t) {
			return null;
		}
	}

	private void init() {
		setExpandableLabel(getNavigationConfig().getLabelCreateVersion());
		setCollapsableLabel(getNavigationConfig().getLabelCreateVersion());
		setAccessKey(getNavigationConfig().getAccessKeyCreateVersion());
		setSubmitLabel(getNavigationConfig().getLabelCreateVersion());
		getInputComponent().add(new PlaceholderText(new StringResourceModel("versioningHint", this, null)));
	}

	public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form) {
		boolean _success = false;
		try {
			IDocument<?> _document = getDocument();
			// With no document the call throws, and the catch reports it as a failure.
			_document.checkIn(getModelObject());
			_success = true;
		} catch (Throwable _t) {
			logger.error("Failure during creation of new document version.", _t);
		}
		if (_success) {
			// The refresh event is sent only after a successful check-in, so components update to
			// show the new version.
			send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
		}
		return _success;
	}
}
