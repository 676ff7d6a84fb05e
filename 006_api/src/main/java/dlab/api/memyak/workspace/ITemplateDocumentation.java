package dlab.api.memyak.workspace;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Set;

/**
 * This interface defines a documentation object for a workspace template implementation.
 */

public interface ITemplateDocumentation extends Serializable
{
	/**
	 * Gets a set of string labels representing the language support of this documentation item. The language strings must match with
	 * the ones given by the respective <code>Locale</code> objects.
	 * 
	 * @return A set of language string labels.
	 */
	
	public Set<String> getLanguageSupport();
	
	/**
	 * Gets the filename of this documentation item.
	 * 
	 * @return The name string.
	 */
	
	public String getName();
	
	/**
	 * Gets the data input stream of this documentation item.
	 * 
	 * @return The streams.
	 */
	
	public InputStream getData();
}
