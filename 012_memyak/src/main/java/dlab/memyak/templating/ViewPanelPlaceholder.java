/*
 * A ViewPanel that only stores the parameters handed to it (content id and path, scope, search
 * query, paging and workspace name) and returns them unchanged, with null or -1 when unset. String
 * setters wrap their values in the matching location types, and the plain scope and query setters
 * write through a lazily created Wicket Model.
 */
package dlab.memyak.templating;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ViewPanel;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

@SuppressWarnings({"serial", "javadoc"})
public class ViewPanelPlaceholder extends ViewPanel
{
  private static final long serialVersionUID = 1L;

  public ViewPanelPlaceholder(final String id)
  {
    super(id);
  }

  // All fields start null; getters map null to null, or to -1 for the two Integer paging values.
  private Integer currentPage;
  private IContentId contentId;
  private IContentPath contentPath;
  private IModel<Scope> scope;
  private IModel<String> query;
  private Integer itemsPerPage;
  private IWorkspaceName workspaceName;

  @Override
  public String getContentId()
  {
    return contentId != null ? contentId.getContentId() : null;
  }

  @Override
  public String getContentPath()
  {
    return contentPath != null ? contentPath.getContentPath() : null;
  }

  @Override
  public Scope getCurrentContentScope()
  {
    // Same value as getContentScope; this panel keeps no separate current and configured scope.
    return (scope != null ? scope.getObject() : null);
  }

  @Override
  public Scope getDefaultContentScope()
  {
    // No default scope exists, so callers get null.
    return null;
  }

  @Override
  public Scope getContentScope()
  {
    return scope != null ? scope.getObject() : null;
  }

  @Override
  public Integer getCurrentPage()
  {
    return currentPage != null ? currentPage : -1;
  }

  @Override
  public String getSearchQueryString()
  {
    return query != null ? query.getObject() : null;
  }

  @Override
  public Integer getItemsPerPage()
  {
    return itemsPerPage != null ? itemsPerPage : -1;
  }

  @Override
  public String getWorkspaceName()
  {
    return workspaceName != null ? workspaceName.getWorkspaceName() : null;
  }

  @Override
  public void setContentId(final IContentId contentId)
  {
    this.contentId = contentId;
  }

  @Override
  public void setContentId(final String contentId)
  {
    this.contentId = new ContentId(contentId);
  }

  @Override
  public void setContentPath(final IContentPath contentPath)
  {
    this.contentPath = contentPath;
  }

  @Override
  public void setContentPath(final String contentPath)
  {
    this.contentPath = new ContentPath(contentPath);
  }

  @Override
  public void setContentScope(final IModel<Scope> scope)
  {
    this.scope = scope;
  }

  @Override
  public void setContentScope(final Scope scope)
  {
    // A model passed in through the IModel overload is reused rather than replaced, so setting a
    // Scope writes into that model and any other holder of it sees the new value.
    if (this.scope == null)
      this.scope = new Model<Scope>();
    this.scope.setObject(scope);
  }

  @Override
  public void setCurrentPage(final Integer page)
  {
    currentPage = page;
  }

  @Override
  public void setSearchQuery(final IModel<String> query)
  {
    this.query = query;
  }

  @Override
  public void setSearchQuery(final String query)
  {
    // Same lazy pattern as setContentScope: an existing query model, possibly shared, receives the
    // string.
    if (this.query == null)
      this.query = new Model<String>();
    this.query.setObject(query);
  }

  @Override
  public void setItemsPerPage(final Integer items)
  {
    itemsPerPage = items;
  }

  @Override
  public void setWorkspaceName(final IWorkspaceName workspaceName)
  {
    this.workspaceName = workspaceName;
  }

  @Override
  public void setWorkspaceName(final String workspaceName)
  {
    this.workspaceName = new WorkspaceName(workspaceName);
  }

  @Override
  public ColumnQueries getColumnQueries()
  {
    // No column queries are provided for a placeholder.
    return null;
  }

}
