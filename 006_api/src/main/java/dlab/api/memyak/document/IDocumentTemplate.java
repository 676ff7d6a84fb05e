package dlab.api.memyak.document;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;

import java.io.Serializable;
import java.util.Locale;

/**
 * This interface defines a document template. Document templates can be defined to add user-defined document types to the
 * memyak content management system.
 * <p>
 * A document type must always consist of the content object, the respective display document page, the respective editable
 * document page and the response page template itself as implementation of this interface. See the Wicket technology
 * documentation for details on page and panel implementations.
 *
 * @param <T> The type of the document content, for example generic document content, a task document content, a calendar
 * page content or a notification page content etc. The content can be of any java type.
 */

public interface IDocumentTemplate<T> extends Serializable
{
	/**
	 * Creates the content path of a document content instance.
	 * 
	 * @param rootPath The root content path.
	 * @param locale The current locale instance.
	 * @return The created content path, e.g. "/path", "/path/subPath" etc.
	 */
	
	public String createContentPath(String rootPath, Locale locale);

	/**
	 * Creates a default content instance with basic fields initialized.
	 *
	 * @param locale The current locale instance.
	 * @return The default content object.
	 */

	public T createDefaultContent(Locale locale);
	
	/**
	 * Creates a display document of the respective content type.
	 * 
	 * @param workspaceName The name of the current workspace.
	 * @param contentId The current content identifier.
	 * @param contentPath The current content path.
	 * @return The respective <code>IDocument</code> representation.
	 */
	
	public IDocument<T> createDisplayDocument(IWorkspaceName workspaceName, IContentId contentId,
			IContentPath contentPath);
	
	/**
	 * Creates a editable document, that is, an edit document of the respective content type.
	 * 
	 * @param workspaceName The name of the current workspace.
	 * @param contentId The current content identifier.
	 * @param contentPath The current content path.
	 * @return The respective <code>IEditableDocument</code> representation.
	 */
	
	public IEditableDocument<T> createEditDocument(IWorkspaceName workspaceName, IContentId contentId,
			IContentPath contentPath);

	/**
	 * Gets the responding document content class by which this <code>IDocument</code> implementation was extended.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends T> getContentClass();

	/**
	 * Gets the responding display document page class by which this <code>IDocumentTemplate</code> implementation was
	 * extended.
	 *
	 * @param contentPath The current content path.
	 * @return A <code>Class</code> object.
	 */

	public Class<? extends IDocument<T>> getDisplayClass(String contentPath);

	/**
	 * Gets the current document type name as string.
	 * 
	 * @param locale The current workspace locale.
	 * @return The document type name.
	 */

	public String getDocumentTypeName(Locale locale);
	
	/**
	 * Gets the responding document content class by which this <code>IEditableDocument</code> implementation was extended.
	 *
	 * @param contentPath The current content path.
	 * @return A <code>Class</code> object.
	 */

	public Class<? extends IEditableDocument<T>> getEditClass(String contentPath);

	/**
	 * Gets the internationalized document type title label, which is shown as additional document type info in the user
	 * interface.
	 *
	 * @param locale The current locale object.
	 * @return The label string.
	 */

	public String getLabel(Locale locale);

	/**
	 * Gets the name, that is, an identifier which must be unique such that it can be used as a key in several implementation
	 * contexts.
	 *
	 * @return The name of this document type implementation.
	 */
	
	public String getName();

	/**
	 * Gets an arbitrary short key label for the document type, that can be used instead of the respective document type
	 * class name.
	 *
	 * @return The short key label.
	 */

	public String getShortKey();

	/**
	 * Gets the index that is used to sort document types, e.g. for sequence showing or navigation links.
	 *
	 * @return The index of the sort sequence.
	 */

	public int getSortIndex();

	/**
	 * Checks if custom status information is supported for this document template.
	 *
	 * @return If custom status is supported this returns true.
	 */

	public boolean isSupportCustomStatus();

	/**
	 * Sets the index of the sort sequence.
	 *
	 * @param index The sort index.
	 * @return This instance is returned as return value so that it can be used as builder implementation.
	 */

	public IDocumentTemplate<T> setSortIndex(int index);
}
