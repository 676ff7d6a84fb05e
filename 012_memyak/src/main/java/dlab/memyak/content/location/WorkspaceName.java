/*
 * Holds a workspace name that is set directly or read from page parameters. The named "wsp" value
 * takes precedence over the first indexed path segment.
 */
package dlab.memyak.content.location;

import dlab.api.content.location.IWorkspaceName;
import dlab.util.text.StringUtils;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public class WorkspaceName implements IWorkspaceName
{
  private static final long serialVersionUID = 1L;
  private String workspaceName;

  public WorkspaceName(String workspaceName)
  {
    setWorkspaceName(workspaceName);
  }
  public WorkspaceName(PageParameters parameters)
  {
    setWorkspaceName(parameters);
  }

  public String getWorkspaceName()
  {
    return workspaceName;
  }
  public void setWorkspaceName(PageParameters parameters)
  {
    // Cleared first, so null parameters yield null instead of an earlier name.
    workspaceName = null;
    if (parameters != null)
    {
      // Falls back to index 0 only when "wsp" is empty. Together with ContentId reading index 1, a
      // URL whose path segments give the workspace and then the content id fills both.
      workspaceName = parameters.get("wsp").toString();
      if (StringUtils.isEmpty(workspaceName))
        workspaceName = parameters.get(0).toString();
    }
  }
  public void setWorkspaceName(String workspaceName)
  {
    this.workspaceName = workspaceName;
  }
  public String toString()
  {
    return workspaceName;
  }
}
