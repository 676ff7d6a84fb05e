/*
 * Holds one serializable soft-removal flag, shared by list and queryable requests.
 */
package dlab.api.content.service;

import java.io.Serializable;

public interface ISoftRemovalContent 
	extends Serializable
{
	public boolean isSoftRemovalContent();


	public void setSoftRemovalContent(boolean softRemovalContent);
}
