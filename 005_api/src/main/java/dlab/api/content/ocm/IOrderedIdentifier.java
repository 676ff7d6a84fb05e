package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * Provides node identification by an unique key where the sorting of the values can be fully controlled.
 * 
 *
 */
public interface IOrderedIdentifier extends Serializable
{

	/**
	 * Property key holding the identifier, which sets sort order.
	 */
	public static final String IDENTIFIER_NAME = "identifier";

	public String getIdentifier();

	@IgnoredContent
	public String getIdentifierCategory();

	@IgnoredContent
	public boolean isGenerateIdentifier();

	@IgnoredContent
	public void setGenerateIdentifier(boolean generateIdentifier);

	public void setIdentifier(String identifier);

	@IgnoredContent
	public void setIdentifierCategory(String identifierCategory);

}
