/*
 * Supplies a feed description and the content type of that description.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IFeedContent extends Serializable
{

	public String getFeedDescription();

	public String getFeedDescriptionContentType();

}
