/*
 * Holds the three values that locate one content node directly: its id, its path and the name of
 * its workspace, each set and read through plain accessors.
 */
package dlab.content.node;

import dlab.api.content.ocm.IDirectAccessInfo;

public class DirectAccessInfo implements IDirectAccessInfo {

  private static final long serialVersionUID = 1L;

  private String contentId;
  private String contentPath;
  private String workspaceName;

  public String getContentId() {
    return contentId;
  }

  public String getContentPath() {
    return contentPath;
  }

  public String getWorkspaceName() {
    return workspaceName;
  }

  public void setContentId(String id) {
    this.contentId = id;
  }

  public void setContentPath(String path) {
    this.contentPath = path;
  }

  public void setWorkspaceName(String workspaceName) {
    this.workspaceName = workspaceName;
  }

}
