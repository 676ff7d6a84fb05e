package dlab.api.memyak.document;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.memyak.workspace.IWorkspaceConfigProvider;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.memyak.workspace.IWorkspaceContextAware;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.status.IStatusControler;
import dlab.api.web.page.IResponsivePage;

import java.util.Locale;

import org.apache.wicket.model.IModel;

/**
 * This interface defines a generic document of the memyak content management system.
 * It provides functionality to check content access permission, to check status information, to perform document locking,
 * to perform versioning, to remove the document content, to navigate between documents and to set/get the respective
 * workspace context.
 * <p>
 * It is assumed that the implementing class contains an instance of a editable page, (i.e. an implementation of the
 * <code>IEditableDocument</code> type), that is, the showed document is assumed to be editable (as the user sessions have
 * all access/edit permissions), though there may be pages, especially those derived from <code>IColumn</code>, that
 * can only be used in a display-only part of the current response page, as there is no editable counterpart.
 *
 * @param <T> The type of the content of this document.
 */

public interface IDocument<T> extends IResponsivePage, ILockingControl, IContentLocator, IVersionControl,
		IStatusControler, IWorkspaceConfigProvider, IWorkspaceContextAware
{
	/**
	 * Performs a version control action in checkin mode.
	 * 
	 * @param comment The optional comment of the checkin action.
	 */
	
	public void checkIn(String comment);
	
	/**
	 * Gets the type instance of the base implementation of the current <code>IDocument</code> implementation.
	 * 
	 * @return A <code>IDocument</code> object.
	 */
	
	public IDocument<T> getBaseDocument();
	
	/**
	 * Gets the class instance (i.e. the type) of the documents content class. For example, a task document is represented
	 * by the <code>ITaskContent</code> object, so if this document holds such an object this method will return its
	 * type.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends T> getContentClass();
	
	/**
	 * Gets the class instance (i.e. the type) of the <code>IDocumentTemplate</code> implementation by which this document
	 * is created.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends IDocumentTemplate<T>> getDocumentTemplateClass();
	
	/**
	 * Gets the instance of the <code>IEditableDocument</code> implementation, which represents the respective editable
	 * counterpart of this page.
	 * 
	 * @return An <code>IEditableDocument</code> object.
	 */
	
	public IEditableDocument<T> getEditableDocumentPage();
	
	/**
	 * Gets the model instance if available for Wicket pages.
	 * 
	 * @return An <code>IModel</code> object.
	 */
	
	public IModel<T> getModel();
	
	/**
	 * Gets the object instance of the content class, if the <code>getDocumentContent</code> method was called before.
	 * 
	 * @return The object instance. This is null, if the <code>getDocumentContent</code> method was not called before. 
	 */
	
	public T getModelObject();
	
	/**
	 * Gets the current locale instance of the workspace. 
	 * 
	 * @return A <code>Locale</code> object.
	 */
	
	public Locale getWorkspaceLocale();
	
	/**
	 * Gets the current workspace service object.
	 * 
	 * @return The workspace service object.
	 */
	
	public IWorkspaceService<?, ?> getWorkspaceService();
	
	/**
	 * Checks if this document has a soft removal marker set.
	 * 
	 * @return If a soft removal marker is set this returns true, otherwise false. This also returns false, if the user
	 * has not the permissions to check this.
	 */
	
	public boolean hasSoftRemovalMarker();
	
	/**
	 * Checks if the user has permissions to access this document.
	 * 
	 * @return If the user has the permissions this returns true, otherwise false.
	 */
	
	public boolean isAllowedToAccess();
	
	/**
	 * Checks if the user has permissions to edit this document.
	 * 
	 * @return If the user has the permissions this returns true, otherwise false.
	 */
	
	public boolean isAllowedToEdit();
	
	/**
	 * Checks if the user has permissions to remove this document.
	 * 
	 * @return If the user has the permissions this returns true, otherwise false.
	 */
	
	public boolean isAllowedToRemove();
	
	/**
	 * Checks if the user has the permissions to visibly show locking status information.
	 * 
	 * @return If this is visible from the user permission point of view, this returns true. 
	 */
	
	public boolean isLockingStatusVisible();

	/**
	 * Checks if this document is a newly created document and is not fully displayed or saved.
	 * 
	 * @return If this document is a new document this returns true.
	 */
	
	public boolean isNew();
	
	/**
	 * Performs a version control recover action, that is, it will try to revert back the version as set by the
	 * <code>checkout</code> action.
	 */
	
	public void recover();
	
	/**
	 * Sets the instance object of the base implementation of the current <code>IDocument</code> implementation.
	 * 
	 * @param document A <code>IDocument</code> object.
	 */
	
	public void setBaseDocument(IDocument<?> document);
	
	/**
	 * Sets the permission of the user to visibly show locking status information.
	 * 
	 * @param visibility The visibility.
	 */
	
	public void setLockingStatusVisible(boolean visibility);

	/**
	 * Sets the workspace context instance of the current session.
	 *
	 * @param context The <code>IWorkspaceContext</code> instance.
	 */

	@Override
	public void setWorkspaceContext(IWorkspaceContext context);

	/**
	 * Performs the soft removal of this document. It means that it will be marked as a removal candidate and saved later
	 * on together with the current document representation.
	 */
	public void softRemoval();
}
