/*
 * Content list request that also carries a structure list, for loading content together with
 * tagging.
 */
package dlab.api.content.service;

public interface IContentListTaggingRequest<T>
	extends IContentListRequest<T>, IStructureListRequest
{

}
