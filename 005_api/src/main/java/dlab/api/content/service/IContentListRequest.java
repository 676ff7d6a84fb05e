/*
 * Orderable, queryable list request that carries the loaded content of type T and its class.
 */
package dlab.api.content.service;

import java.util.List;

public interface IContentListRequest<T>
	extends IListRequest, IOrderableContent, IQueryableContent
{	
	public List<T> getContent();


	public Class<? extends T> getContentClass();


	/**
	 * Takes a List<Object>, so elements aren't checked against T when the content is set.
	 */
	public void setContent(List<Object> content);


	public void setContentClass(Class<? extends T> contentClass);
}
