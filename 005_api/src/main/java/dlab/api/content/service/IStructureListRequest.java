/*
 * Queryable list request carrying a list of structure strings, used by
 * IContentManager.loadStructureList and loadTaggingList.
 */
package dlab.api.content.service;

import java.util.List;

public interface IStructureListRequest
	extends IListRequest, IQueryableContent
{
	public List<String> getStructure();


	public void setStructure(List<String> structure);
}
