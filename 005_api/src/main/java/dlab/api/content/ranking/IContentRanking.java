/*
 * Ranked content: an int ranking on top of direct-access info.
 */
package dlab.api.content.ranking;

import dlab.api.content.ocm.IDirectAccessInfo;

public interface IContentRanking
	extends IDirectAccessInfo
{
	public int getRanking();
	
	
	/**
	 * getRanking returns a primitive int, so a null passed here can't come back as null.
	 */
	public void setRanking(Integer ranking);
}
