package dlab.memyak.document.actions;

import dlab.api.memyak.document.IEditableDocument;
import dlab.web.actions.AjaxCancelActionLink;
import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action cancels the editing of the current page, unlocks the content and
 * returns to the document display.
 * 
 */
public class EditableDocumentCancelActionLink extends AjaxCancelActionLink
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(EditableDocumentCancelActionLink.class);

	/**
	 * Constructor for wicket.
	 */
	public EditableDocumentCancelActionLink()
	{
		super();
		init();
	}

	/**
	 * Constructor for wicket.
	 * 
	 * @param id
	 *            Id of the element
	 */
	public EditableDocumentCancelActionLink(String id)
	{
		super(id);
		init();
	}

	private IEditableDocument<?> getEditableDocumentPage()
	{
		return (IEditableDocument<?>) getPage();
	}

	private void init()
	{
		setLabel(DatenlaborApplication.get().getNavigationConfig()
				.getLabelCancel());
		setAccessKey(DatenlaborApplication.get().getNavigationConfig()
				.getAccessKeyCancel());
	}

	private void unlock()
	{
		// Content locked for an enduring edit stays locked when editing is cancelled.
		if (!getEditableDocumentPage().isLockedEnduring())
		{
			getEditableDocumentPage().unlock();
		}

	}

	/**
	 * The method gets executed when the cancel is confirmed.<br>
	 * 
	 * @param target
	 *            The AjaxRequestTarget
	 */
	public void onYes(AjaxRequestTarget target)
	{
		// This link only works on pages that are editable documents; on any other page it logs and
		// does nothing, which also keeps the cast in the page helper from failing.
		if (!(getPage() instanceof IEditableDocument<?>))
		{
			logger.error("The current page " + getPage().getClass() + " is not a "
					+ IEditableDocument.class + ". Therefore the use of "
					+ EditableDocumentCancelActionLink.class + " is not allowed.");
			return;
		}
		unlock();
		IEditableDocument<?> _thisPage = getEditableDocumentPage();
		// A configured response takes precedence over returning to the document's display page.
		if (_thisPage.hasResponseConfigured())
		{
			_thisPage.activateResponse();
		}
		else
		{
			setResponsePage((Page) _thisPage.getDocumentPage());
		}
	}

}
