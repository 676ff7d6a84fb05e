/*
 * Content list request that can also hold lazily mapped content entries.
 */
package dlab.api.content.service;

public interface ILazyContentListRequest<T>
	extends IContentListRequest<T>, ILazyListMarker<T> 
{

}
