/*
 * Request passed to IContentManager.restore: a node plus the content class, the version content id
 * and the version name.
 */
package dlab.api.content.service;

public interface IContentNodeRestoreRequest
    extends INodeTouchRequest
{
    public Class<?> getContentClass();

    
    public String getVersionContentId();
    
    
    public String getVersionName();
    
    
    
    public void setContentClass(Class<?> contentClass);
    
    
    public void setVersionContentId(String versionContentId);
    
    
    public void setVersionName(String versionName);
    
}
