/*
 * List request for versions of type T, a version content type, loaded by
 * IContentManager.loadVersionList.
 */
package dlab.api.content.service;

import dlab.api.content.ocm.IVersionContent;

import java.util.List;

public interface IVersionListRequest<T extends IVersionContent>
	extends IListRequest
{    
    public List<T> getContent();


    public Class<T> getContentClass();


    /**
     * Takes List<IVersionContent>, which is broader than T, so entries aren't checked against T.
     */
    public void setContent(List<IVersionContent> contentList);


    public void setContentClass(Class<T> contentClass);
}
