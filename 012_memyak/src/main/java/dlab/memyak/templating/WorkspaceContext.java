/*
 * Holds the state of one workspace as a plain mutable bean: its name, the default view, and the
 * active view with its content path, query, scope, page, items per page and a generic parameter.
 * Each getter returns exactly what the matching setter stored, null until set; nothing is
 * validated or derived.
 */
package dlab.memyak.templating;

import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceContext;

public class WorkspaceContext implements IWorkspaceContext
{
  @Override
  public IView getActiveView()
  {
    return currentView;
  }

  @Override
  public String getActiveViewContentPath()
  {
    return currentViewContentPath;
  }

  @Override
  public String getActiveViewGenericParameter()
  {
    return genericParameter;
  }

  @Override
  public Integer getActiveViewItemsPerPage()
  {
    return currentViewItemsPerPage;
  }

  @Override
  public Integer getActiveViewPage()
  {
    return currentViewPage;
  }

  @Override
  public String getActiveViewQuery()
  {
    return currentViewQuery;
  }

  @Override
  public Scope getActiveViewScope()
  {
    return currentViewScope;
  }

  @Override
  public IView getDefaultView()
  {
    return defaultView;
  }

  @Override
  public String getWorkspaceName()
  {
    return workspaceName;
  }

  /**
   * Setting a new active view does not reset its page, query, scope or path, so values stored for
   * a previous view stay until overwritten.
   */
  private IView currentView;

  private String currentViewContentPath;

  private String currentViewQuery;

  private Scope currentViewScope;

  private Integer currentViewPage;

  private Integer currentViewItemsPerPage;

  private IView defaultView;

  /**
   * Free-form string that this class never interprets.
   */
  private String genericParameter;

  private static final long serialVersionUID = 1L;

  private String workspaceName;

  public void setActiveView(final IView view)
  {
    currentView = view;
  }

  public void setActiveViewContentPath(final String path)
  {
    currentViewContentPath = path;
  }

  public void setActiveViewGenericParameter(final String generic)
  {
    genericParameter = generic;
  }

  public void setActiveViewItemsPerPage(final Integer items)
  {
    currentViewItemsPerPage = items;
  }

  public void setActiveViewPage(final Integer page)
  {
    currentViewPage = page;
  }

  public void setActiveViewQuery(final String query)
  {
    currentViewQuery = query;
  }

  public void setActiveViewScope(final Scope scope)
  {
    currentViewScope = scope;
  }

  public void setDefaultView(final IView view)
  {
    defaultView = view;
  }

  public void setWorkspaceName(final String workspaceName)
  {
    this.workspaceName = workspaceName;
  }
}
