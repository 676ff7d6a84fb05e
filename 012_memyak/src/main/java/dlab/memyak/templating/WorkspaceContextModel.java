/*
 * Read-only Wicket model base: setObject ignores writes, detach does nothing, and subclasses
 * supply getObject.
 */
package dlab.memyak.templating;

import dlab.api.memyak.workspace.IWorkspaceContext;

import org.apache.wicket.model.IModel;

public abstract class WorkspaceContextModel implements IModel<IWorkspaceContext>
{
  @Override
  public void detach()
  {}

  private static final long serialVersionUID = 1L;

  @Override
  public void setObject(IWorkspaceContext object)
  {

  }

}
