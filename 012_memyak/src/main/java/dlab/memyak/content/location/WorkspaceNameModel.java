/*
 * A model whose value is computed on each getObject() from the wrapped location's workspace name,
 * so it tracks changes to that location without being updated.
 */
package dlab.memyak.content.location;

import dlab.api.content.ocm.IDirectAccessInfo;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class WorkspaceNameModel extends Model<String>
{
  private static final long serialVersionUID = 1L;
  private IModel<? extends IDirectAccessInfo> location;

  public WorkspaceNameModel(IModel<? extends IDirectAccessInfo> location)
  {
    this.location = location;
  }
  public WorkspaceNameModel(IDirectAccessInfo location)
  {
    this.location = new Model<IDirectAccessInfo>(location);
  }
  /**
   * Despite its name, this returns the workspace name, the same value as getObject().
   */
  public String getContentPath()
  {
    return getObject();
  }
  public String getObject()
  {
    // Yields null when either the wrapped model or its object is null, so a model built from a
    // null location can still be read.
    if ((location != null) && (location.getObject() != null))
      return location.getObject().getWorkspaceName();
    else
      return null;
  }
}
