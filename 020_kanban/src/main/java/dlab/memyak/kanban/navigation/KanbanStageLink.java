package dlab.memyak.kanban.navigation;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.text.StringUtils;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.events.TopLineSignal;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A link moving a content element to another kanban stage, by setting the destination
 * stage as the new status value of the content.
 *
 */
public class KanbanStageLink extends IndicatingAjaxActionLink {

	private static final Logger logger = LoggerFactory.getLogger(KanbanStageLink.class);

	private static final long serialVersionUID = 1L;

	/** The lazy attribute needed for the content manager call. */
	private ILazyContentMapper<? extends IDirectAccessInfo>  lazy;

	/** The status value the content is moved to. */
	private IModel<String> destinationStage;

	/** The underlying content object, loaded on first use. */
	private GenericTaggingAttachmentContent underlyingContentObject;

	/**
	 * Instantiates a new kanban stage link.
	 *
	 * @param label the label
	 * @param lazyElement the lazy mapper
	 * @param destinationStage the new status value
	 */
	public KanbanStageLink(IModel<String> label, ILazyContentMapper<? extends IDirectAccessInfo> lazyElement, IModel<String> destinationStage) {
		super(label);
		this.lazy = lazyElement;
		this.destinationStage = destinationStage;
	}

	/**
	 * Instantiates a new kanban stage link.
	 *
	 * @param id the link id
	 * @param label the label
	 * @param lazyElement the lazy mapper
	 * @param destinationStage the new status value
	 */
	public KanbanStageLink(String id, IModel<String> label, ILazyContentMapper<? extends IDirectAccessInfo> lazyElement, IModel<String> destinationStage) {
		super(id, label);
		this.lazy = lazyElement;
		this.destinationStage = destinationStage;
	}

	/**
	 * The link is only visible if a destination stage is given.
	 */
	@Override
	public boolean calculateVisibility() {
		// Hidden when there is no stage model or its value is null or empty, so a click can never
		// clear the status through this link.
		if (destinationStage == null || (destinationStage != null && StringUtils.isEmpty(destinationStage.getObject()))) {
			setVisibilityAllowed(false);
		} else {
			setVisibilityAllowed(true);
		}
		return isVisibilityAllowed();
	}

	/**
	 * Gets the underlying content object.
	 *
	 * @return the underlying content object
	 */
	private GenericTaggingAttachmentContent getUnderlyingContentObject() {
		if (underlyingContentObject == null) {
			// Loaded once and cached on the link, so repeated clicks reuse and mutate the same
			// object instead of reloading it.
			underlyingContentObject = (GenericTaggingAttachmentContent) DocumentTemplate.loadDocumentContentObject(new WorkspaceName(lazy.getWorkspaceName()), new ContentId(lazy.getContentId()), new ContentPath(lazy.getContentPath()));
		}
		return underlyingContentObject;
	}

	/**
	 * Creates the request object.
	 *
	 * @return the request
	 */
	private IContentNodeRequest<IGenericContent> createRequest() {
		IContentNodeRequest<IGenericContent>_request;
		_request = new ContentNodeRequest<IGenericContent>();
		_request.setContentPath(lazy.getContentPath());
		_request.setContentId(lazy.getContentId());
		_request.setWorkspaceName(lazy.getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		// The cached content object is changed in place; its status is overwritten before the
		// store call, even if the store later fails.
		IGenericContent _content = getUnderlyingContentObject();
		// A null stage model sets the status to null; visibility normally hides the link in that
		// case.
		_content.setStatus(destinationStage != null ? destinationStage.getObject() : null);
		_request.setContent(_content);
		return _request;
	}

	/*
	 * (non-Javadoc)
	 * @see dlab.web.actions.IndicatingAjaxActionLink#detachModels()
	 */
	@Override
	public void detachModels() {
		if (destinationStage != null) {
			destinationStage.detach();
		}
		super.detachModels();
	}

	/**
	 * Gets the content manager.
	 *
	 * @return the content manager
	 */
	private IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	/**
	 * Sets the stage and refreshes the page.
	 *
	 * @param target the target
	 */
	public void onClick(AjaxRequestTarget target) {
		setStage(target);
		// Detaching after the store drops the stage model's value, so the refresh that follows
		// renders from fresh model data.
		detach();
		// Broadcast breadth-first from the page so every listening component can add itself to
		// this Ajax target.
		this.send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

	/**
	 * Sets the modified marker on the page.
	 */
	private void setModifiedMarker() {
		// findPage is used instead of getPage so a link not yet attached to a page is skipped
		// rather than throwing.
		Page _page = this.findPage();
		if (_page instanceof DatenlaborPage) {
			((DatenlaborPage) _page).setMarkerIdentifier(lazy.getContentId());
		}
	}

	/**
	 * Send topline info - displaying the persons notified about the status change.
	 *
	 * @param target the target
	 * @param content the content
	 */
	public void setNotificationSignal(AjaxRequestTarget target, IGenericContent content) {
		// Display text lines
		String _persons = content.getNotifiedPersons(DatenlaborSession.get().getLocale());
		this.send(getPage(), Broadcast.BREADTH, new TopLineSignal(target, _persons));
	}

	/**
	 * Sets the stage.
	 *
	 * @param target the target
	 */
	private void setStage(AjaxRequestTarget target) {
		// Set status
		try {
			// Any failure in building, storing, signalling or marking is logged and reported as an
			// error; the page refresh in onClick still runs.
			IContentNodeRequest<IGenericContent> _request = createRequest();
			getContentManager().storeContent(_request);
			// The notification and marker run only after a successful store, since an exception
			// skips them.
			setNotificationSignal(target, _request.getContent());
			setModifiedMarker();
		} catch (Exception _e) {
			logger.error("Failure when trying to set the kanban stage", _e);
			error("The kanban stage could not be set.");
		}
	}
}
