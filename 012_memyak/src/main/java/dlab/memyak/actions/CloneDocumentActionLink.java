/*
 * Adds a link to a document page that copies the document addressed by its model, lets the copy's
 * content react to being cloned, and then opens the copy. Whether the link is shown depends on the
 * enclosing page, which is treated as the source IDocument. On click, the content manager copies
 * the node, and the request it returns (workspace, id, path) addresses every later step: loading
 * the copy's content, building its document page, locking it and choosing between the edit page
 * and the view page. A failure at any step is logged, and no response page is set.
 */
package dlab.memyak.actions;

import dlab.api.content.listener.IContentListener;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloneDocumentActionLink extends ActionLink
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CloneDocumentActionLink.class);

	/**
	 * The label comes from the resource key "label", resolved relative to this component; the
	 * model must not be null.
	 */
	public CloneDocumentActionLink(String id, IModel<? extends IDirectAccessInfo> source)
	{
		super(id);
		Arg.notNull(source, "source");
		setDefaultModel(source);
		setLabel(new StringResourceModel("label", this, null));
	}

	/**
	 * This constructor uses ActionLink's no-argument constructor; the model and label setup match
	 * the other constructor.
	 */
	public CloneDocumentActionLink(IModel<? extends IDirectAccessInfo> source)
	{
		Arg.notNull(source, "source");
		setDefaultModel(source);
		setLabel(new StringResourceModel("label", this, null));
	}

	public IContentManager<?, ?> getContentManager()
	{
		return DatenlaborApplication.get().getContentManager();
	}

	private IDocument<?> getDocument()
	{
		// The enclosing page is cast, so this link must sit on a page that implements IDocument;
		// while the link is not attached to a page the result is null.
		return (IDocument<?>) findPage();
	}

	@Override
	public boolean calculateVisibility()
	{
		IDocument<?> document = getDocument();
		if (document != null)
		{
			// The link is shown only for a current, unlocked, editable document with no
			// soft-removal marker; with no page it is hidden.
			setVisibilityAllowed(!document.isVersion() && !document.isLocked() && document.isAllowedToEdit()
			        && !document.hasSoftRemovalMarker());
		}
		else
		{
			setVisibilityAllowed(false);
		}
		return isVisibilityAllowed();
	}

	public IDirectAccessInfo getModelObject()
	{
		return (IDirectAccessInfo) getDefaultModelObject();
	}

	private INodeTouchRequest createCopyRequest()
	{
		INodeTouchRequest request = new NodeTouchRequest();
		request.setContentId(getModelObject().getContentId());
		request.setContentPath(getModelObject().getContentPath());
		request.setWorkspaceName(getModelObject().getWorkspaceName());
		request.setUser(getUser());
		return request;
	}

	private String createNewPath()
	{
		// The target path for the copy is derived from the source path by cutting at "/" with
		// StringUtils.cutAwayBackTrailing.
		return StringUtils.cutAwayBackTrailing(getModelObject().getContentPath(), "/", false);
	}

	private IContentNodeRequest<IGenericContent> createStoreRequest(IGenericContent content)
	{
		// The workspace, id and path are taken from the content itself, so the store writes to the
		// copy and not to the source node.
		IContentNodeRequest<IGenericContent> request = (IContentNodeRequest) new ContentNodeRequest();
		request.setContent(content);
		request.setWorkspaceName(content.getWorkspaceName());
		request.setContentId(content.getContentId());
		request.setContentPath(content.getContentPath());
		request.setUser(getUser());
		request.setUserLocale(getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		return request;
	}

	public void onClick()
	{
		IDocument<?> document = getDocument();
		// These checks are repeated at click time because the document may have changed since it
		// was rendered; a refused clone is only logged at debug level.
		if (document.isVersion() || document.isLocked() || !document.isAllowedToEdit())
		{
			logger.debug("Document is not allowed to be cloned");
		}
		else
		{
			try
			{
				// The returned request describes the new node, and all later lookups use its
				// values rather than the model's.
				INodeTouchRequest newNodeRequest = getContentManager().copy(createCopyRequest(), createNewPath());

				Object content = DocumentTemplate.loadDocumentContentObject(new WorkspaceName(newNodeRequest
				        .getWorkspaceName()), new ContentId(newNodeRequest.getContentId()), new ContentPath(
				        newNodeRequest.getContentPath()));
				// Only content that implements IContentListener gets onClone and is stored again,
				// so whatever onClone changes is persisted; that content is also cast to
				// IGenericContent.
				if (content != null && content instanceof IContentListener)
				{
					((IContentListener) content).onClone();
					getContentManager().storeContentIgnoreUtilityScope(createStoreRequest((IGenericContent) content));
				}

				IDocument<?> documentPage = DocumentTemplate.createDocument(getPage(), new WorkspaceName(
				        newNodeRequest.getWorkspaceName()), new ContentId(newNodeRequest.getContentId()),
				        new ContentPath(newNodeRequest.getContentPath()));

				// The copy is locked before the target page is chosen; the editor opens only if
				// the current user ends up holding the lock.
				documentPage.lock(ILockingControl.LockingDuration.DEFAULT);

				if (documentPage.isLockedForCurrentUser())
				{
					IEditableDocument<?> editDocumentPage = DocumentTemplate.createEditDocument((Page) documentPage,
					        new WorkspaceName(newNodeRequest.getWorkspaceName()), new ContentId(
					                newNodeRequest.getContentId()), new ContentPath(newNodeRequest.getContentPath()));
					setResponsePage((Page) editDocumentPage);
				}
				else
				{
					setResponsePage((Page) documentPage);
				}
			}
			catch (Throwable e)
			{
				logger.error("Failure cloning document", e);
			}
		}
	}
}
