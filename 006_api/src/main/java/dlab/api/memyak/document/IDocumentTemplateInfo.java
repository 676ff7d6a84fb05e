package dlab.api.memyak.document;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;

import java.io.Serializable;

/**
 * This interface defines the content information of a document template as well as its respective access methods.
 *
 * @see IDocumentTemplate
 */

public interface IDocumentTemplateInfo extends Serializable
{
	/**
	 * Name of the stored property that holds the template class name. The class itself is marked
	 * as ignored content and only this name string is persisted, so the template class has to be
	 * recoverable from the name alone. Renaming this value breaks lookups of previously stored
	 * content.
	 */
	static final String DOCUMENT_TEMPLATE_NAME_PROPERTY = "documentTemplateClassName";
	
	/**
	 * Gets the responding document template class by which this document content instance was extended.
	 * 	 
	 * @return A <code>Class</code> object.
	 */
	
	@IgnoreForHistory @IgnoredContent
	public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass();
	
	/**
	 * Gets the responding document template class name by which this document content instance was extended.
	 * 	 
	 * @return The class name.
	 */
	
	@IgnoreForHistory
	public String getDocumentTemplateClassName();

	/**
	 * Sets the responding document template class by which this document content instance was extended.
	 *
	 * @param documentTemplateClass A <code>Class</code> object.
	 */
	
	@IgnoredContent
	public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> documentTemplateClass);
	
	/**
	 * Sets the responding document template class name by which this document content instance was extended.
	 *
	 *@param documentTemplateClassName The class name.
	 */
	
	public void setDocumentTemplateClassName(String documentTemplateClassName);	
}
