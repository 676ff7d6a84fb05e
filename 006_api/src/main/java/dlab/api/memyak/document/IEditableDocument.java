package dlab.api.memyak.document;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.memyak.workspace.IWorkspaceConfigProvider;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.memyak.workspace.IWorkspaceContextAware;
import dlab.api.status.IStatusControler;
import dlab.api.web.page.IResponsivePage;

import java.util.Locale;

import org.apache.wicket.model.IModel;

/**
 * This interface defines a generic editable document of the memyak content management system.
 * It provides functionality to check content access permission, to check status information, to perform document locking,
 * and to set/get the respective workspace context.
 * <p>
 * It is assumed that the implementing class contains an instance of a display page (i.e. an implementation of the
 * <code>IDocument</code> type), that is, the showed document is editable, as the user sessions have all access/edit
 * permissions, though there may be pages, especially those derived from <code>IColumn</code>, that can only be used
 * in a display only part of the current response page, as there is no editable counterpart.
 * <p>
 * Like the respective display page, the editable document type must also support versioning, as in general an edit action
 * is always followed by a display operation. In particular, the editable <code>IVariantContent</code> implementations
 * are used as base content variants of a version, which then are enhanced by data nodes that are homogenized to support
 * OCM mapping, that is, this library must be used in combination with an OCM implementation.
 *
 * @param <T> The type of the content of the document to be edited.
 *
 * @see IDocument
 */

public interface IEditableDocument<T> extends IResponsivePage, ILockingControl, IContentLocator, IVersionControl,
	IStatusControler, IWorkspaceConfigProvider, IWorkspaceContextAware
{
	/**
	 * Performs the version control check-in operation on the current content version.
	 * 
	 * @param comment The comment of this check-in operation.
	 */
	
	public void checkIn(String comment);

	/**
	 * Gets the responding content class by which this <code>IDocumentTemplate</code> implementation was extended.
	 *
	 * @return A <code>Class</code> object.
	 */

	public Class<? extends T> getContentClass();
		
	/**
	 * Gets the instance of the <code>IDocument</code> implementation, which represents the respective display document
	 * of this page.
	 * 
	 * @return An <code>IDocument</code> object.
	 */
	
	public IDocument<T> getDocumentPage();

	/**
	 * Gets the responding document template class by which this <code>IEditableDocument</code> implementation was extended.
	 *
	 * @return A <code>Class</code> object.
	 */

	public Class<? extends IDocumentTemplate<T>> getDocumentTemplateClass();

	/**
	 * Gets the model instance of this editable document page. It is assumed that the data model is executed in a
	 * non-serialized way, as the data binding only needs this model during page generation, and not between page calls.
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
	 * Returns the current workspace locale.
	 *
	 * @return the workspace locale
	 */

	public Locale getWorkspaceLocale();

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
	 * Checks if the user has the permissions to visibly show the locking status related information.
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
	 * Checks if the user has set a remove marker to perform a soft removal of the document.
	 * 
	 * @return If a remove marker is set this returns true. This also returns false, if the user has not the permissions
	 * to perform a document removal. 
	 */
	
	public boolean isSoftRemoval();

	/**
	 * Sets the permission of the user to visibly show the locking status related information.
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
}
