/*
 * Opens a stored version of a document as the response page when the host component is clicked.
 * The constructor validates the base document and the version content and copies the version's
 * workspace name, content id, content path and template class name into location fields. onBind
 * records the host component and gives it a pointer cursor. onEvent creates the version document
 * through DocumentTemplate on that component's page, links it to the base document, passes on any
 * content iterator and redirects to it, so it relies on onBind having run. setContentIterator has
 * to be called before the click for the iterator to reach the version.
 */
package dlab.memyak.versioning;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.text.TextMessage;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AjaxVersionOpenBehavior extends AjaxEventBehavior implements IContentIteratorConsumer {

	private IWorkspaceName workspaceName;
	private IContentPath contentPath;
	private IContentId contentId;
	private String documentTemplateClassName;
	/**
	 * Handed to the created version through setBaseDocument so the version page knows which
	 * document it belongs to.
	 */
	private IDocument<? extends IGenericContent> baseDocument;
	
	/**
	 * Set in onBind and read in onEvent to find the page that creates and shows the version.
	 */
	private Component component;
	private IContentIterator contentIterator;

	private static final Logger logger = LoggerFactory.getLogger(AjaxVersionOpenBehavior.class);

	private static final long serialVersionUID = 1L;

	public AjaxVersionOpenBehavior(
			IDocument<? extends IGenericContent> baseDocument,
			IDocumentContent versionContent) {
		// The behavior fires on the browser's click event.
		super("onclick");
		
		init(baseDocument, versionContent);
	}

	/**
	 * The getters below return null for unset location fields instead of delegating.
	 */
	public String getContentId() {
		return contentId != null ? contentId.getContentId() : null;
	}

	public String getContentPath() {
		return contentPath != null ? contentPath.getContentPath() : null;
	}

	/**
	 * Resolves the stored class name to a template class through DocumentTemplate.
	 */
	public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass() {
		return DocumentTemplate.getDocumentTemplateClass(
				getDocumentTemplateClassName());
	}

	public String getDocumentTemplateClassName() {
		return documentTemplateClassName;
	}

	public String getWorkspaceName() {
		return workspaceName != null ? workspaceName.getWorkspaceName() : null;
	}

	private void init(
			IDocument<? extends IGenericContent> baseDocument,
			IDocumentContent versionContent) {
		
		if (baseDocument == null) {
			throw new IllegalArgumentException("Base document must not be null.");
		}
		if (versionContent == null) {
			throw new IllegalArgumentException("Version content must not be null.");
		}
		// At least one of content id and content path must be present; the missing one is still
		// passed on to its setter.
		if (versionContent.getContentId() == null && versionContent.getContentPath() == null) {
			throw new IllegalArgumentException("Either content id or content path of versioned content must not be null");
		}
		
		this.baseDocument = baseDocument;
		setWorkspaceName(versionContent.getWorkspaceName());
		setContentId(versionContent.getContentId());
		// The content path is set before the template class name because
		// setDocumentTemplateClassName writes the path into its error message for a null name.
		setContentPath(versionContent.getContentPath());
		setDocumentTemplateClassName(versionContent.getDocumentTemplateClassName());
	}

	@Override
	protected void onBind() {
		component = getComponent();
		// The pointer cursor shows that the bound component, which may not be a link, can be
		// clicked.
		component.add(
				new Behavior[] { 
						new AttributeModifier("style", "cursor:pointer;") });
		super.onBind();
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.ajax.AjaxEventBehavior#onEvent(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	protected void onEvent(AjaxRequestTarget target) {
		// The page of the bound component serves as the context in which the version document is
		// created.
		Page targetPage = component.getPage();
		
		// The result is cast to IDocument<Object> so setBaseDocument can be called on it.
		IDocument<Object> version = (IDocument<Object>) DocumentTemplate.createDocument(
				targetPage, 
				workspaceName, 
				contentId, 
				contentPath, 
				getDocumentTemplateClassName());
		version.setBaseDocument(baseDocument);
		// The iterator is forwarded only if the version accepts one; it is null if
		// setContentIterator was never called.
		if (version instanceof IContentIteratorConsumer) {
			((IContentIteratorConsumer) version).setContentIterator(contentIterator);
		}
		
		// The created document must be a Page subclass, otherwise this cast throws a
		// ClassCastException.
		targetPage.setResponsePage((Page) version);
	}

	/**
	 * Sets the content id
	 * 
	 * @param contentId
	 */
	public void setContentId(IContentId contentId) {
		this.contentId = contentId;
	}

	/**
	 * Sets the content id
	 * 
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		// A null string is still wrapped, so the field becomes a non-null ContentId; the other
		// string overloads behave the same way.
		setContentId(new ContentId(contentId));
	}

	/**
	 * Implementation of interface IContentIteratorConsumer
	 * 
	 * @see dlab.api.memyak.content.IContentIteratorConsumer#setContentIterator(dlab.api.memyak.content.IContentIterator)
	 */
	@Override
	public void setContentIterator(IContentIterator iterator) {
		this.contentIterator = iterator;
	}
	
	/**
	 * Sets the content path
	 * 
	 * @param contentPath
	 */
	public void setContentPath(IContentPath contentPath) {
		this.contentPath = contentPath;
	}

	/**
	 * Sets the content path
	 * 
	 * @param contentPath
	 */
	public void setContentPath(String contentPath) {
		setContentPath(new ContentPath(contentPath));
	}

	/**
	 * Sets the document template class. A null class is only logged as an error.
	 * 
	 * @param templateClass the document template class to set
	 */
	public void setDocumentTemplateClass(
			Class<? extends IDocumentTemplate<?>> templateClass) {
		// A null class leaves the previously stored name unchanged and is only logged.
		if (templateClass != null) {
			setDocumentTemplateClassName(templateClass.getName());
		} else { 
			logger.error(
					"Document template class for "
					+ TextMessage.message("node", getContentPath())
					+ " must not be null.");
		} 
	}

	/**
	 * Sets the document template class. A null name is logged as an error but still set.
	 * 
	 * @param className the document template name to set
	 */
	public void setDocumentTemplateClassName(String className) {
		// Unlike setDocumentTemplateClass, a null name is stored after logging, so
		// getDocumentTemplateClass later receives null.
		if (className == null) {
			logger.error(
					"Document template class name for "
					+ TextMessage.message("node", getContentPath())
					+ " must not be null.");
		}
		documentTemplateClassName = className;
	}

	/**
	 * Sets the name qualifying the workspace.
	 * 
	 * @param workspaceName
	 */
	public void setWorkspaceName(IWorkspaceName workspaceName) {
		this.workspaceName = workspaceName;
	}

	/**
	 * Sets the name qualifying the workspace.
	 * 
	 * @param workspaceName
	 */
	public void setWorkspaceName(String workspaceName) {
		setWorkspaceName(new WorkspaceName(workspaceName));
	}
}
