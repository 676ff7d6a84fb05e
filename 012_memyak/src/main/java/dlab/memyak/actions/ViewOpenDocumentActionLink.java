/*
 * Opens a document by having DocumentTemplate build a page from its workspace name, content id,
 * content path and template class name, then makes that page the response. The document data comes
 * either from an eager model or from a lazy content mapper. Each getter prefers the model when it
 * holds an object and otherwise falls back to the mapper. The link is visible only when a content
 * id can be found, and init uses that id as the anchor to jump to on the new page. A content
 * iterator given through setContentIterator is passed on to the new page when the page accepts
 * one.
 */
package dlab.memyak.actions;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.web.navigation.view.OpenActionLink;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * open document content using document template
 */
public class ViewOpenDocumentActionLink extends OpenActionLink implements IContentIteratorConsumer {

	private static final long serialVersionUID = 1L;

	
	// members
	private IContentIterator contentIterator;
		
	/**
	 * Constructors set either this or the lazy mapper. setModel and setModelObject can replace it
	 * later, and a model holding an object then takes precedence over the mapper in every getter.
	 */
	private IModel<? extends IDocumentContent> contentReference;
	
	/**
	 * Supplies the id, path, workspace name and template class name without going through a model;
	 * the template class name is read as the string property "documentTemplateClassName".
	 */
	private ILazyContentMapper<? extends IDocumentContent> lazyContentReference;
	
	
	/**
	 * constructor
	 * @param contentReference - generic content
	 */
	public ViewOpenDocumentActionLink(IDocumentContent contentReference) {
		super();
		this.contentReference = new Model(contentReference);
		this.init();
	}
	
	
	/**
	 * constructor
	 * @param contentReference - content model
	 */
	public ViewOpenDocumentActionLink(IModel<? extends IDocumentContent> contentReference) {
		super();
		this.contentReference = contentReference;
		this.init();
	}
	
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param contentReference - content reference
	 */
	public ViewOpenDocumentActionLink(String wicketId, IDocumentContent contentReference) {
		super(wicketId);
		this.contentReference = new Model(contentReference);
		this.init();
	}

	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param contentReference - lazy content reference
	 */
	public ViewOpenDocumentActionLink(String wicketId, ILazyContentMapper<? extends IDocumentContent> contentReference) {
		super(wicketId);
		this.lazyContentReference = contentReference;
		this.init();
	}
	
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param contentReference - content model
	 */
	public ViewOpenDocumentActionLink(String wicketId, IModel<? extends IDocumentContent> contentReference) {
		super(wicketId);
		this.contentReference = contentReference;
		this.init();
	}


	@Override
	public boolean calculateVisibility() {

		// Re-evaluated on every call through getContentId, so a model whose object has become null
		// hides the link unless a mapper is also set.
		this.setVisibilityAllowed(this.getContentId()!=null);
		
		return this.isVisibilityAllowed();
	}
	
	
	/**
	 * @return content identifier
	 */
	private String getContentId() {
	
		// The same two-step check appears in all four getters. Example: a model that is set but
		// empty, with no mapper, yields null, which hides the link.
		if (this.contentReference!=null && this.contentReference.getObject()!=null) {
			
			return this.contentReference.getObject().getContentId();
			
		} else if (this.lazyContentReference!=null) {
			
			return this.lazyContentReference.getContentId();
		}
		
		return null;
	}
	

	/**
	 * @return content path
	 */
	private String getContentPath() {
	
		if (this.contentReference!=null && this.contentReference.getObject()!=null) {
			
			return this.contentReference.getObject().getContentPath();
			
		} else if (this.lazyContentReference!=null) {
			
			return this.lazyContentReference.getContentPath();
		}
		
		return null;
	}
	

	/**
	 * @return document template class name
	 */
	private String getDocumentTemplateClassName() {
	
		if (this.contentReference!=null && this.contentReference.getObject()!=null) {
			
			return this.contentReference.getObject().getDocumentTemplateClassName();
			
		} else if (this.lazyContentReference!=null) {
			
			return this.lazyContentReference.getString("documentTemplateClassName");
		}
		
		return null;
	}
	

	/**
	 * @return workspace name
	 */
	private String getWorkspaceName() {
	
		if (this.contentReference!=null && this.contentReference.getObject()!=null) {
			
			return this.contentReference.getObject().getWorkspaceName();
			
		} else if (this.lazyContentReference!=null) {
			
			return this.lazyContentReference.getWorkspaceName();
		}
		
		return null;
	}
	
	
	/**
	 * @return workspace service
	 */
	public IWorkspaceService<?, ?> getWorkspaceService() {

		return MemyakApplication.get().getWorkspaceService();
	}
	
	
	
	private void init() {
		
		// use content id as anchor destination, if available
		String contentId = this.getContentId();
		// When there is no content id, this keeps whatever anchor destination the superclass
		// already holds, so the call does nothing in that case.
		this.setAnchorDestination(contentId!=null ? contentId: this.getAnchorDestination());	
	}

	
	/**
	 * Opens the document in a page created by its document template
	 */
	public void onClick() {
		
		// start template creating
		Page newPage = (Page) DocumentTemplate.createDocument(
							this.getPage(), 
							new WorkspaceName(this.getWorkspaceName()),
							new ContentId(this.getContentId()),
							new ContentPath(this.getContentPath()),
							this.getDocumentTemplateClassName());
		
		// The iterator is null unless setContentIterator was called first, and the page receives
		// it as it is.
		if (newPage instanceof IContentIteratorConsumer) {
			((IContentIteratorConsumer) newPage).setContentIterator(this.contentIterator);
		}
		
		// Stored on the new page so that its response jumps to the same anchor chosen in init.
		if (newPage instanceof DatenlaborPage) {
			((DatenlaborPage) newPage).storeJumpToAnchorOnResponse(this.getAnchorDestination());
		}
		
		// The response goes to the newly built page, not to the page that holds this link.
		this.setResponsePage(newPage);
	}
	
	
	/**
	 * @see dlab.api.memyak.content.IContentIteratorConsumer#setContentIterator(dlab.api.memyak.content.IContentIterator)
	 */
	@Override
	public void setContentIterator(IContentIterator iterator) {
		this.contentIterator = iterator;
	}
	
	
	/*
	 * IModel relevant methods
	 */
	
	public void setModel(IModel<? extends IDocumentContent> model) {

		// Does not run init again, so the anchor destination stays as it was computed at
		// construction time.
		this.contentReference = model;
	}
	
	
	public void setModelObject(IDocumentContent object) {

		// Wraps the object as the constructors do; a null object leaves the getters falling back
		// to the lazy mapper.
		this.contentReference = new Model(object);
	}
	
}
