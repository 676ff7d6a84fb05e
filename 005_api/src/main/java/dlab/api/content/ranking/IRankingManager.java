/*
 * Loads, checks, sets and removes rankings of content type T, with users of type P. Reads go
 * through list and node requests. rank takes a node request carrying the ranking, while hasRanking
 * and removeRanking only need a node touch request that names the node.
 */
package dlab.api.content.ranking;

import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.utility.IUtilityDecoratorService;

import java.io.Serializable;
import java.util.List;

public interface IRankingManager<T extends IContentRanking, P>
	extends IUtilityDecoratorService<T, P>, Serializable
{
	public List<T> getAllRankings(IContentListRequest<T> contentListRequest);

	public T getRanking(IContentNodeRequest<T> contentNodeRequest);
	
	public boolean hasRanking(INodeTouchRequest contentRequest);

	public void rank(IContentNodeRequest<T> ranking, P user);
	
	public void removeRanking(INodeTouchRequest nodeRequest, P user);
}
