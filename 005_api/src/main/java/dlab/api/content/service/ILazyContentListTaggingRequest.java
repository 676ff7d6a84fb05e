/*
 * Tagging content list request that can also hold lazily mapped content entries.
 */
package dlab.api.content.service;

public interface ILazyContentListTaggingRequest<T>
	extends IContentListTaggingRequest<T>, ILazyListMarker<T> 
{

}
