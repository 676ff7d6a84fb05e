package dlab.api.memyak.document;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.memyak.workspace.IWorkspaceConfig;

import java.util.Locale;

/**
 * This interface defines the minimum content representation of a document, that is, information about the respective
 * document template type class. Additionally it provides information about the workspace locale and configuration as well as
 * the document type to which this document content belongs to.
 */

public interface IDocumentContent extends IDocumentTemplateInfo, IDirectAccessInfo
{
	/**
	 * Gets the document type to which this document content belongs to.
	 *
	 * @return The document type name.
	 */
	
	public String getDocumentType();
	
	/**
	 * Gets the current workspace configuration object.
	 * 
	 * @return The <code>IWorkspaceConfig</code> object.
	 */
	
	@IgnoredContent
	public IWorkspaceConfig getWorkspaceConfig();
	
	/**
	 * Gets the current workspace locale.
	 * 
	 * @return The current locale.
	 */
	
	@IgnoredContent
	public Locale getWorkspaceLocale();
	
	/**
	 * Checks if this document content is newly created and associated with an editable document yet.
	 * 
	 * @return If so, it returns true.
	 */
	
	@IgnoredContent
	public boolean isNew();
	
	/**
	 * This method is called for each new document content as the document type is loaded as part of that.
	 * 
	 * @return The document type name.
	 */

	@IgnoredContent
	public String loadDocumentType();
}
