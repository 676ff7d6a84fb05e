/*
 * Describes a subscription: a type plus the id, path and workspace needed to reach its stored
 * node.
 */
package dlab.content.utility;

import dlab.api.content.ocm.IDirectAccessInfo;

import java.io.Serializable;

public class Subscription implements IDirectAccessInfo, Serializable {

  private static final long serialVersionUID = 1L;
  private String type;
  private String contentId;
  private String contentPath;
  private String workspaceName;
  
  public Subscription () {
    super ();
  }
  
  /**
   * Delegates with a null name, so only the type gets set.
   */
  public Subscription (String type) {
    this (null, type);
  }
  
  /**
   * A non-null name becomes the content path with a leading slash, so "news" becomes "/news". With
   * a null name the path stays unset.
   */
  public Subscription (String name, String type) {
    if (name!=null) {
      setContentPath (new StringBuilder ("/").append (name).toString ());
    }
    setType(type);
  }
  
  public String getContentId () {
    return contentId;
  }

  @Override
  public String getContentPath () {
    return contentPath;
  }
  public String getType(){
    return type;
  }

  public String getWorkspaceName () {
    return workspaceName;
  }

  @Override
  public void setContentId (String id) {
    contentId = id;
  }

  @Override
  public void setContentPath (String path) {
    contentPath = path;
  }
  
  public void setType(String type) {
    this.type = type;
  }

  @Override
  public void setWorkspaceName (String workspaceName) {
    this.workspaceName = workspaceName;
  }

}
