package dlab.memyak.document.actions;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.Page;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action link that opens the editable page of the current document.
 * <p>
 * The page containing this link must implement {@link IDocument}.
 */
public class DocumentEditActionLink extends ActionLink {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory
			.getLogger(DocumentEditActionLink.class);

	public DocumentEditActionLink() {
		init();
	}

	public DocumentEditActionLink(String id) {
		super(id);
		init();
	}

	/**
	 * Returns a reference to the current document page.
	 * 
	 * @return
	 */
	private IDocument<?> getDocumentPage() {
		// findPage may return null when the link is not attached to a page; calculateVisibility
		// handles that case.
		return (IDocument<?>) findPage();
	}

	/**
	 * Initializes the component.
	 */
	private void init() {
		setLabel(DatenlaborApplication.get().getNavigationConfig()
				.getLabelEdit());
		setAccessKey(DatenlaborApplication.get().getNavigationConfig()
				.getAccessKeyEdit());
	}

	/**
	 * Checks for locks.
	 * 
	 * @return <code>true</code> when the current user has activated the lock,
	 *         otherwise <code>false</code> in any other case.
	 */
	private boolean isLockAcquired() {
		// Requests the lock first, then checks whether the current user actually holds it. A lock
		// held by someone else yields false.
		getDocumentPage().lock(ILockingControl.LockingDuration.DEFAULT);

		if (getDocumentPage().isLockedForCurrentUser()) {
			return true;
		}

		return false;
	}

	/**
	 * Defines if this action link has to be visible. The filter excludes the
	 * following cases:
	 * <ul>
	 * <li>The document is an historic instance and not meant to be edited.</li>
	 * <li>The user is not allowed to lock the document.</li>
	 * <li>The document is not usable anymore and should be deleted out of the
	 * users eyesight.</li>
	 * </ul>
	 */
	@Override
	public boolean calculateVisibility() {
		IDocument<?> _page = getDocumentPage();

		if (_page != null) {
			// Hidden for historic versions, for documents the user may not lock, and for documents
			// marked for soft removal.
			setVisibilityAllowed(!_page.isVersion()
					&& _page.isAllowedToLock() && !_page.hasSoftRemovalMarker());
		} else {
			setVisibilityAllowed(false);
		}

		return isVisibilityAllowed();
	}

	/**
	 * Acquires a lock and invokes the editable page, passing the current page
	 * as its response page together with the generic parameter.
	 */
	public void onClick() {
		if (getPage() instanceof IDocument) {
			IDocument<?> _thisPage = getDocumentPage();

			if (logger.isDebugEnabled()) {
				logger.debug("Constructing editable page.");
			}

			// Without the lock nothing happens and the user stays on the current page.
			if (isLockAcquired()) {
				IEditableDocument<?> _editablePage = _thisPage
						.getEditableDocumentPage();

				if (_editablePage != null) {
					// Storing this page lets the editable page return here once editing ends.
					_editablePage.storeResponsePage((Page) _thisPage);
					_editablePage.setGenericParameter(_thisPage
							.getGenericParameter());

					setResponsePage((Page) _editablePage);
				}
			}
		} else {
			logger.error("The current page "
					+ getPage().getClass()
					+ " is not an instance of "
					+ IDocument.class
					+ ". Therefore the use of "
					+ DocumentEditActionLink.class + " is not allowed.");
		}
	}
}
