package dlab.memyak.document.actions;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.templating.DocumentTemplate;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ein Navigationslink für die Navigation über einen {@link IContentIterator}.
 * 
 */
public class DocumentNavigationActionLink extends ActionLink
{

	/**
	 * Die mögliche Navigationsrichtung des Links.
	 */
	public enum NavigationDirection
	{
		/**
		 * Navigation zum nächsten Dokument
		 */
		DOWN,

		/**
		 * Navigation zum vorherigen Dokument
		 */
		UP
	}

	private static final Logger logger = LoggerFactory.getLogger(DocumentNavigationActionLink.class);

	private static final long serialVersionUID = 1L;

	private IModel<IDocumentContent> content;

	private IModel<IContentIterator> contentIterator;

	private NavigationDirection direction;

	private IModel<Page> responsePage;

	/**
	 * Konstruktor ohne Wicket-Id.
	 * @param direction
	 *            Richtung des Links, legt Beschriftung und Verhalten fest.
	 * @param contentDocument
	 * @param responsePage
	 *            Die Seite, zu der dieser Link führen soll.
	 * @param contentIterator
	 *            iterator auf den Inhalt des Dokuments.
	 */
	public DocumentNavigationActionLink(NavigationDirection direction,
			IModel<IDocumentContent> contentDocument,
			IModel<Page> responsePage,
			IModel<IContentIterator> contentIterator)
	{
		init(direction, contentDocument, responsePage, contentIterator);
	}

	/**
	 * Wicket-Konstruktor.
	 * @param aId
	 *            Id des Links
	 * @param direction
	 *            Richtung des Links, legt Beschriftung und Verhalten fest.
	 * @param contentDocument
	 * @param responsePage
	 *            Die Seite, zu der dieser Link führen soll.
	 * @param contentIterator
	 *            iterator auf den Inhalt des Dokuments.
	 */
	public DocumentNavigationActionLink(String aId, NavigationDirection direction,
			IModel<IDocumentContent> contentDocument,
			IModel<Page> responsePage,
			IModel<IContentIterator> contentIterator)
	{
		super(aId);
		init(direction, contentDocument, responsePage, contentIterator);
	}

	/**
	 * @see dlab.web.actions.ActionLink#calculateVisibility()
	 */
	@Override
	public boolean calculateVisibility()
	{
		// The link is only allowed to show when a neighbour exists in the chosen direction; a null
		// from the iterator at either end hides it.
		if (getNavContentId() != null && contentIterator != null)
		{
			setVisibilityAllowed(true);
		}
		else
		{
			setVisibilityAllowed(false);
		}
		return isVisibilityAllowed();
	}

	private IContentIterator getContentIterator()
	{
		return contentIterator != null ? contentIterator.getObject() : null;
	}

	private IContentManager<?, ?> getContentManager()
	{
		return DatenlaborApplication.get().getContentManager();
	}

	private String getCurrentContentId()
	{
		return content != null && content.getObject() != null ? content.getObject()
				.getContentId() : null;
	}

	private long getCurrentIndex()
	{
		if (getContentIterator() == null)
			return -1;
		return getContentIterator().getIndexOf(getCurrentContentId());
	}

	private String getCurrentWorkspaceName()
	{
		return content != null && content.getObject() != null ? content.getObject()
				.getWorkspaceName() : null;
	}

	private String getNavContentId()
	{
		if (getContentIterator() != null && getCurrentContentId() != null)
		{
			// UP asks for the previous id, any other direction for the next one.
			if (direction.equals(NavigationDirection.UP))
			{
				return getContentIterator().getPrevContentId(getCurrentContentId());

			}
			else
			{
				return getContentIterator().getNextContentId(getCurrentContentId());
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Liest den Dokumenten-Typnamen für den angegebenen Inhalt aus dem Repository. Der Klassenname wird anschließend
	 * verwendet, um das Dokument mit dem korrekten Typ zu verknüpfen.
	 * @param workspaceName
	 * @param contentId
	 * @return Den Dokumententyp-Klassennamen oder <code>null</code>, wenn der Inhalt nicht gefunden wurde.
	 */
	private String getNavDocumentTemplateClassName(String workspaceName, String contentId)
	{
		IContentNodeRequest<GenericContent> _request = new ContentNodeRequest<GenericContent>();
		_request.setContentId(contentId);
		_request.setWorkspaceName(workspaceName);
		_request.setContentClass(GenericContent.class);
		_request.setUser(DatenlaborSession.get().getUser());
		try
		{
			// Any failure while loading is only logged; the method then falls through and returns
			// null because the request holds no content.
			getContentManager().loadContentNodeIgnoreUtilityScope(_request);
		}
		catch (Throwable _t)
		{
			logger.error("Failure when loading document template name.", _t);
		}
		if (_request.getContent() == null)
		{
			return null;
		}
		else
		{
			return _request.getContent().getDocumentTemplateClassName();
		}

	}

	private String getNumberOfDocumentsAsString()
	{
		if (getContentIterator() != null && getCurrentContentId() != null)
		{
			if (direction.equals(NavigationDirection.UP))
			{
				// The index is used directly as the number of preceding documents, so index 0
				// shows "< 0"; with no iterator the index helper returns -1.
				return Long.toString(getCurrentIndex());
			}
			else
			{
				// For DOWN the count is the number of entries after the current one, e.g. size 10
				// and index 3 give 10 - 3 - 1 = 6; for UP the index itself is the count of entries
				// before it.
				long _size = getContentIterator().size(getCurrentContentId());
				long _index = getCurrentIndex();
				return Long.toString(_size - _index - 1);
			}
		}
		else
		{
			// An empty string leaves only the arrow in the label when there is no iterator or no
			// current content.
			return "";
		}
	}

	private Page getResponsePage()
	{
		return responsePage != null ? responsePage.getObject() : null;
	}

	private void init(NavigationDirection direction, IModel<IDocumentContent> content,
			IModel<Page> responsePage, IModel<IContentIterator> contentIterator)
	{
		// A null direction falls back to DOWN, so the later direction checks never see null.
		this.direction = direction != null ? direction : NavigationDirection.DOWN;
		this.content = content;
		this.contentIterator = contentIterator;
		this.responsePage = responsePage;
		// Model strings are not escaped so that the label markup is rendered as given.
		setEscapeModelStrings(false);
		if (this.direction.equals(NavigationDirection.UP))
		{
			setAccessKey(DatenlaborApplication.get().getNavigationConfig()
					.getAccessKeyPrevious());
		}
		else
		{
			setAccessKey(DatenlaborApplication.get().getNavigationConfig()
					.getAccessKeyNext());
		}
	}

	/**
	 * @see org.apache.wicket.Component#onBeforeRender()
	 */
	@Override
	protected void onBeforeRender()
	{
		if (direction.equals(NavigationDirection.UP))
		{
			setLabel("< " + getNumberOfDocumentsAsString());
		}
		else
		{
			setLabel(getNumberOfDocumentsAsString() + " >");
		}
		super.onBeforeRender();
	}

	public void onClick()
	{
		// Nothing happens on click when there is no neighbour, e.g. at the first or last entry.
		String _navContentId = getNavContentId();
		if (_navContentId != null)
		{
			// The template class name is read from the repository for the target content, so the
			// new page is built with that content's own type rather than the current one.
			Page _newPage = (Page) DocumentTemplate.createDocument(getResponsePage(),
					new WorkspaceName(getCurrentWorkspaceName()), new ContentId(_navContentId),
					null,
					getNavDocumentTemplateClassName(getCurrentWorkspaceName(), _navContentId));
			// Wenn ds Dokument einen Iterator unterstützt, so wird der aktuelle übergeben.
			if (_newPage instanceof IContentIteratorConsumer)
				((IContentIteratorConsumer) _newPage).setContentIterator(getContentIterator());
			// Die Basis-Vorlage des aktuellen Dokuments wird übernommen.
			if (_newPage instanceof IDocument)
			{
				// The base document is copied only when both the new and the current page are
				// documents.
				Page _currentPage = getPage();
				if (_currentPage instanceof IDocument)
				{
					((IDocument) _newPage).setBaseDocument(((IDocument) _currentPage)
							.getBaseDocument());
				}
			}
			setResponsePage(_newPage);
		}
	}

	/**
	 * We must detach also the content iterator model.
	 * @see org.apache.wicket.Component#detachModels()
	 */
	@Override
	public void detachModels()
	{
		// Detach the content iterator model.
		if (contentIterator != null)
			contentIterator.detach();
		// The iterator model is detached before the inherited models, since the superclass does
		// not know about this field.
		super.detachModels();
	}
}
