/*
 * Leaves the current document page through its response page. Both constructors set the label and
 * access key from the application's navigation configuration. On click, a document with no
 * configured response first gets the workspace page as its response, carrying over the document's
 * generic parameter, and the response is then activated. On a page that does not implement
 * IDocument, the click only logs an error.
 */
package dlab.memyak.document.actions;

import dlab.api.memyak.document.IDocument;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.page.DatenlaborPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentCloseActionLink extends ActionLink {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory
			.getLogger(DocumentCloseActionLink.class);

	public DocumentCloseActionLink() {
		init();
	}

	public DocumentCloseActionLink(String id) {
		super(id);

		init();
	}

	/**
	 * Returns the current document page.
	 * 
	 * @return
	 */
	public IDocument<?> getDocument() {
		// The cast throws ClassCastException on any other page, which is why onClick checks the
		// page type before calling this.
		return (IDocument<?>) getPage();
	}

	/**
	 * Initializes the component.
	 */
	private void init() {
		setLabel(DatenlaborApplication.get().getNavigationConfig()
				.getLabelClose());
		setAccessKey(DatenlaborApplication.get().getNavigationConfig()
				.getAccessKeyClose());
	}

	/**
	 * Activates the response page of the document. If none is configured,
	 * the workspace page is used instead.
	 */
	public void onClick() {
		if (getPage() instanceof IDocument) {
			IDocument<?> _thisPage = getDocument();

			if (!_thisPage.hasResponseConfigured()) {
				try {
					DatenlaborPage _response = (DatenlaborPage) WorkspaceTemplate
							.loadWorkspacePage(_thisPage.getWorkspaceName());

					_response.setGenericParameter(_thisPage
							.getGenericParameter());

					_thisPage.storeResponsePage(_response);
				} catch (Throwable _t) {
					// The failure is only logged, so activateResponse below still runs even though
					// no response page was stored.
					logger.error("Workspace page could not be instantiated.",
							_t);
				}
			}

			_thisPage.activateResponse();
		} else {
			logger.error("The current page "
					+ getPage().getClass()
					+ " is not a "
					+ IDocument.class
					+ ". Therefore the use of "
					+ DocumentCloseActionLink.class
					+ " is not allowed.");
		}
	}
}
