/*
 * Holds an integer ranking for a content node, together with the node's id, path and workspace
 * name.
 */
package dlab.content.utility;

import dlab.api.content.ranking.IContentRanking;

public class Ranking implements IContentRanking {
  private static final long serialVersionUID = 1L;
  private String contentId;
  private String contentPath;
  private String workspaceName;
  private int ranking;

  public Ranking () {
    super();
  }
  
  /**
   * The int is boxed to call setRanking(Integer).
   */
  public Ranking (int rank) {
    super();
    setRanking (rank);
  }

  public String getContentId () {
    return contentId;
  }

  public String getContentPath () {
    return contentPath;
  }

  public int getRanking () {
    return ranking;
  }
  

  public String getWorkspaceName () {
    return workspaceName;
  }

  public void setContentId (String id) {
    this.contentId = id;
  }
  
  public void setContentPath (String path) {
    this.contentPath = path;
  }
  /**
   * Takes an Integer so that a null value maps to 0, the same value as an unset field.
   */
  public void setRanking (Integer ranking) {
    if (ranking!=null) {
      this.ranking = ranking.intValue();
    }
    else {
      this.ranking = 0;  
    }
  }
  
  public void setWorkspaceName(String workspaceName){
    this.workspaceName = workspaceName;
  }
  
}
