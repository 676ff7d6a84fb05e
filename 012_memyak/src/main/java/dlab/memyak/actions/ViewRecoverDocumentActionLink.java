/*
 * Restores a soft-removed content item through the content manager during an Ajax request. The
 * link shows only when the user may edit the item, the item carries a soft-removal marker and it
 * is not locked. On click, a node touch request is filled with the content's id, path and
 * workspace name plus the session user, then passed to recoverContent. Success and failure both
 * broadcast a refresh event across the page, so the Ajax targets redraw either way.
 */
package dlab.memyak.actions;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.NodeTouchRequest;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * recover soft removed document content
 */
public class ViewRecoverDocumentActionLink extends IndicatingAjaxActionLink {

	private static final long serialVersionUID = 1L;
	
	/*
	 * 'static'
	 */
	private static final Logger logger = LoggerFactory.getLogger(ViewRecoverDocumentActionLink.class);
	
	
	// members
	private IModel<? extends IGenericContent> content;
	
	
	/**
	 * constructor
	 * @param contentReference - generic content
	 */
	public ViewRecoverDocumentActionLink(IGenericContent contentReference) {
		super();
		this.content = new Model(contentReference);
		
		// The label text is looked up under the resource key "actionLabel", resolved relative to
		// this component.
		this.setLabel(new StringResourceModel("actionLabel", this, null));
	}
	
	
	/**
	 * constructor
	 * @param contentReference - content model
	 */
	public ViewRecoverDocumentActionLink(IModel<? extends IGenericContent> contentReference) {
		super();
		this.content = contentReference;
		
		this.setLabel(new StringResourceModel("actionLabel", this, null));
	}
	
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param contentReference - content reference
	 */
	public ViewRecoverDocumentActionLink(String wicketId, IGenericContent contentReference) {
		super(wicketId);
		this.content = new Model(contentReference);
		
		this.setLabel(new StringResourceModel("actionLabel", this, null));
	}

	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param contentReference - content model
	 */
	public ViewRecoverDocumentActionLink(String wicketId, IModel<? extends IGenericContent> contentReference) {
		super(wicketId);
		this.content = contentReference;
		
		this.setLabel(new StringResourceModel("actionLabel", this, null));
	}


	
	/**
	 * @return node touch request
	 */
	private INodeTouchRequest createRecoverRequest() {
		
		INodeTouchRequest request = new NodeTouchRequest();
		
		// getModelObject is called for each field, so the content model must be non-null and hold
		// an object, or this throws before the request reaches the manager.
		request.setContentId(this.getModelObject().getContentId());
		request.setContentPath(this.getModelObject().getContentPath());
		request.setWorkspaceName(this.getModelObject().getWorkspaceName());
		request.setUser(DatenlaborSession.get().getUser());
		
		return request;
	}
	

	@Override
	public boolean calculateVisibility() {

		// All three conditions must hold. Example: an editable, marked item that is locked is
		// hidden, and so is an unlocked editable item with no marker.
		if (this.getModelObject().isAllowedToEdit() && this.getModelObject().hasSoftRemovalMarker() && !this.getModelObject().isLocked()) {		
			this.setVisibilityAllowed(true);
		} else {
			this.setVisibilityAllowed(false);			
		}
		
		return this.isVisibilityAllowed();
	}
	
	/*
	 * @return - content manager
	 */
	private IContentManager<?,?> getContentManager() {
		
		return DatenlaborApplication.get().getContentManager();
	}
	
	
	/*
	 * IModel relevant methods
	 */
	
	@SuppressWarnings("unchecked")
	public IGenericContent getModelObject() {

		return this.content.getObject();
	}
	

	
	public void onClick(AjaxRequestTarget target) {

		// Covers building the request, the recovery and onAfterRecover, so an exception from any
		// of these ends up in onError.
		try {
			
			// recover content:
			this.getContentManager().recoverContent(this.createRecoverRequest());

			// on after recover:
			this.onAfterRecover(target);
			
		} catch (Exception e) {
			
			this.onError(target, e);
		}
	}
	
	
	public void onError(AjaxRequestTarget target, Throwable t) {
		
		// The failure is logged only at debug level. This code shows no message to the user; the
		// user only sees the page refresh.
		if (logger.isDebugEnabled()) {
			logger.debug("Failure when recovering content", t);
		}
		
		// Broadcasting breadth-first from the page reaches each component listening for refresh
		// events, the same as after a successful recovery.
		this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}


	public void onAfterRecover(AjaxRequestTarget target) {

		// Public and not final, so a subclass can override what happens after a successful
		// recovery.
		this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}
	
}
