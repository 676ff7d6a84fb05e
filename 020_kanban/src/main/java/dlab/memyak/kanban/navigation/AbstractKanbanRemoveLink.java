package dlab.memyak.kanban.navigation;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AbstractActionLink;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.Hint;
import dlab.web.events.TopLineSignal;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides basis functionality for links that are used to remove items from a kanban board.
 * Subclasses implement <code>onClick(AjaxRequestTarget)</code>, which is called once the link is clicked.
 *
 */
public abstract class AbstractKanbanRemoveLink
																							extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only in init, which runs in every constructor. All delegating accessors depend on it.
	 */
	protected AbstractActionLink link;

	protected static final Logger logger = LoggerFactory.getLogger(AbstractKanbanRemoveLink.class);

	/**
	 * Constructs a new abstract link.
	 */
	public AbstractKanbanRemoveLink(boolean yesNo) {
		init(yesNo);
	}

	/**
	 * Constructs a new abstract link.
	 * @param id link id
	 */
	public AbstractKanbanRemoveLink(String id, boolean yesNo) {
		super(id);
		init(yesNo);
	}

	/**
	 * Creates a request instance to persist changes using information from this instance.
	 * @param content the content to change.
	 * @return a new request instance
	 */
	@SuppressWarnings("unchecked")
	protected IContentNodeRequest<IGenericContent> createStorageRequest(IGenericContent content) {
		// Unchecked cast, since ContentNodeRequest is created without a type argument.
		IContentNodeRequest<IGenericContent> _request = (IContentNodeRequest<IGenericContent>) new ContentNodeRequest();
		_request.setContentId(content.getContentId());
		_request.setWorkspaceName(content.getWorkspaceName());
		// User, locale and time zone come from the current session, so this must run within a
		// request.
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

		// Side effect: the content is no longer marked as a to-do.
		content.setToDoEnabled(false);
		// The change to the content is only persisted when the caller passes the request to
		// storeContent.
		_request.setContent(content);
		return _request;
	}

	/**
	 * This implementation delegates to wrapped access key assignment.
	 */
	@Override
	public char getAccessKey() {
		return this.link.getAccessKey();
	}

	protected IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	/**
	 * This implementation delegates to wrapped label.
	 */
	@Override
	public IModel<String> getLabel() {
		return this.link.getLabel();
	}

	/**
	 * Can be used by subclasses.
	 * @return the link this component wraps. Must not be null.
	 */
	public AbstractLink getLink() {
		return link.getLink();
	}

	private void init(boolean yesNo) {
		if (yesNo) {
			// With yesNo the action asks for confirmation first, and onClick runs only when the
			// user answers yes.
			this.link = new AjaxModalYesNoActionLink("kanbanRemoveLink", true, false) {

				private static final long serialVersionUID = 1L;

				@Override
				public void onYes(AjaxRequestTarget target) {
					AbstractKanbanRemoveLink.this.onClick(target);
				}

			};
			((AjaxModalYesNoActionLink) this.link).setExplanation(new StringResourceModel("explanation", this, null));
		} else {
			this.link = new IndicatingAjaxActionLink("kanbanRemoveLink") {

				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					AbstractKanbanRemoveLink.this.onClick(target);
				}

			};
		}
		// The id "kanbanRemoveLink" must match the child id in the markup of this component.
		add(this.link);
		// Escaping is turned off so labels from the resources can contain markup.
		this.link.setEscapeModelStrings(false);
		this.link.setLabel(new StringResourceModel("label", this, null));
		this.link.add(new Hint(new StringResourceModel("hint", this, null)));
	}

	public abstract void onClick(AjaxRequestTarget target);

	/**
	 * Processes the entry to be deleted.
	 * @param target the request target used for rendering.
	 * @param lazy the lazy delivery mechanism.
	 */
	protected void removeFromKanban(AjaxRequestTarget target, ILazyContentMapper<? extends IGenericContent> lazy) {
		// The stored content is loaded again rather than taken from the lazy mapper, so the
		// request writes the persisted state with to-do turned off.
		try {
			IWorkspaceName workspaceName = new WorkspaceName(lazy.getWorkspaceName());
			IContentId contentId = new ContentId(lazy.getContentId());
			IContentPath contentPath = new ContentPath(lazy.getContentPath());
			Object _originalData = DocumentTemplate.loadDocumentContentObject(workspaceName, contentId, contentPath);
			if (_originalData != null && _originalData instanceof IGenericContent) {
				IContentNodeRequest<IGenericContent> _request = createStorageRequest((IGenericContent) _originalData);
				getContentManager().storeContent(_request);
				setNotificationSignal(target, _request.getContent());
			} else {
				logger.error("The loaded data is not of type " + IGenericContent.class.getSimpleName() + ". Therefore the Kanban entry can not be removed from the Kanban board.");
			}
			// The marker is set even if the loaded data is not an IGenericContent. It is skipped
			// only when an exception was thrown.
			setModifiedMarker(lazy);
		} catch (Exception e) {
			logger.error("Failure when trying to remove an entry from the kanban board", e);
			error("The entry could not be removed from the kanban board.");
		}
	}

	/**
	 * This implementation delegates to wrapped access key assignment.
	 */
	@Override
	public void setAccessKey(char accessKey) {
		this.link.setAccessKey(accessKey);
	}

	/**
	 * This implementation delegates to wrapped access key assignment.
	 */
	@Override
	public void setAccessKey(IModel<String> accessKey) {
		this.link.setAccessKey(accessKey);
	}

	/**
	 * This implementation delegates to wrapped access key assignment.
	 */
	@Override
	public void setAccessKey(String accessKey) {
		this.link.setAccessKey(accessKey);
	}

	/**
	 * This implementation delegates to wrapped label.
	 */
	@Override
	public void setLabel(IModel<String> actionLabel) {
		this.link.setLabel(actionLabel);
	}

	/**
	 * This implementation delegates to wrapped label.
	 */
	@Override
	public void setLabel(String actionLabel) {
		this.link.setLabel(actionLabel);
	}

	/**
	 * Adds the modified marker for highlighting to the page when returned.
	 * @param lazy the modified kanban entry.
	 */
	protected void setModifiedMarker(ILazyContentMapper<? extends IGenericContent> lazy) {
		Page _page = findPage();
		// On any other page type no marker is set.
		if ((Object) _page instanceof DatenlaborPage) {
			((DatenlaborPage) (Object) _page).setMarkerIdentifier(lazy.getContentId());
		}
	}

	/**
	 * Sends a top line signal naming the persons notified about the content.
	 * @param target the request target used for rendering.
	 * @param content the content whose notified persons are signalled.
	 */
	public void setNotificationSignal(AjaxRequestTarget target, IGenericContent content) {
		String _persons = content.getNotifiedPersons(DatenlaborSession.get().getLocale());
		// The signal is broadcast breadth-first from the page, so every component on it can react.
		send(getPage(), Broadcast.BREADTH, new TopLineSignal(target, _persons));
	}

}
