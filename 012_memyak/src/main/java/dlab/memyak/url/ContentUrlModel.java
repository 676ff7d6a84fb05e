/*
 * Builds an absolute URL string on every read, from either a workspace context or a direct-access
 * location, with each constructor setting exactly one of them. getObject delegates to getUrl,
 * which targets the workspace dispatcher (workspace name, content path, view class name) when a
 * workspace context is set. Otherwise it targets the document dispatcher (workspace name, content
 * id) when a location with a non-empty workspace name and content id exists. Failing both, it
 * returns the value held by the base Model. Each private getter checks the workspace context
 * first, so that source decides the branch.
 */
package dlab.memyak.url;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IOrderedIdentifier;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.memyak.dispatching.DocumentDispatcher;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.content.ContentResourceLocator;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * 
 * Spezielles Model, das eine IDirectAccessInfo oder IWorkspaceContext als Quelle für eine URL verwendet. Je nachdem woher das Objekt kommt
 * wird eine andere Zugriffsweise und damit auch andere Informationen benutzt.
 * 
 */
public class ContentUrlModel extends Model<String> {
  private static final long serialVersionUID = 1L;
  /**
   * Null when built from a workspace context; the plain-object constructor wraps its argument in a
   * Model so both location constructors read it through getObject.
   */
  private IModel<? extends IDirectAccessInfo> contentLocation;
  private IWorkspaceContext workspaceContext;
  /**
   * Passed unchanged to getAbsoluteUrl on both dispatcher branches.
   */
  private boolean useSessionId;

  public ContentUrlModel(IDirectAccessInfo contentLocation, boolean useSessionId) {
    Arg.notNull(contentLocation, "contentLocation");
    this.contentLocation = new Model<IDirectAccessInfo>(contentLocation);
    this.useSessionId = useSessionId;
  }

  public ContentUrlModel(IModel<? extends IDirectAccessInfo> contentLocation, boolean useSessionId) {
    Arg.notNull(contentLocation, "contentLocation");
    this.contentLocation = contentLocation;
    this.useSessionId = useSessionId;
  }

  public ContentUrlModel(IWorkspaceContext workspaceContext, boolean useSessionId) {
    Arg.notNull(workspaceContext, "workspaceContext");
    this.workspaceContext = workspaceContext;
    this.useSessionId = useSessionId;
  }

  @Override
  public void detach() {
    // Only the location model is detached; the workspace context is held directly and has no
    // detach step here.
    if ((contentLocation) != null)
      contentLocation.detach();
    super.detach();
  }

  /**
   * 
   * @return contentId
   */
  private String getContentId() {

    // Content ids feed only the document-dispatcher branch, so the workspace branch yields none.
    if (getWorkspaceContext() != null)
      return null;

    // A non-empty ordered identifier takes precedence over the location's own content id; an empty
    // or null one falls through to it.
    String identifier = getIdentifier();
    if (StringUtils.isNotEmpty(identifier))
      return identifier;

    return getContentLocation() != null ? getContentLocation().getContentId() : null;
  }

  private IDirectAccessInfo getContentLocation() {
    return (contentLocation != null) ? contentLocation.getObject() : null;
  }

  private String getContentPath() {
    if (getWorkspaceContext() != null) {
      // Pfad der aktiven View; der Wurzelpfad "/" ergibt keinen Inhaltspfad
      String path = getWorkspaceContext().getActiveViewContentPath();
      // A null path or "/" both yield null, while "/a/b" is returned as is.
      if ((path != null) && (!"/".equals(path)))
        return path;
    } else if (getContentLocation() != null) {
      return getContentLocation().getContentPath();
    }
    return null;
  }

  private String getIdentifier() {
    IDirectAccessInfo _contentLocator = getContentLocation();
    // A location that is itself a model is unwrapped and its object checked; because of the
    // else-if, such a location is never checked as an IOrderedIdentifier itself.
    if ((_contentLocator != null) && (_contentLocator instanceof IModel<?>)) {
      Object _object = ((IModel<?>) _contentLocator).getObject();
      if ((_object != null) && (_object instanceof IOrderedIdentifier))
        return ((IOrderedIdentifier) _object).getIdentifier();
    } else if ((_contentLocator != null) && (_contentLocator instanceof IOrderedIdentifier)) {
      return ((IOrderedIdentifier) _contentLocator).getIdentifier();
    }
    return null;
  }

  public String getUrl() {
    if (getWorkspaceContext() != null) {
      ContentResourceLocator _contentLocator = new ContentResourceLocator();
      _contentLocator.setWorkspaceName(getWorkspaceName());
      _contentLocator.setContentPath(getContentPath());
      _contentLocator.setViewClassName(getViewClassName());
      return DatenlaborApplication.get().getAbsoluteUrl(WorkspaceDispatcher.class, _contentLocator, useSessionId);
    }
    if ((getContentLocation() != null) && StringUtils.isNotEmpty(getWorkspaceName())
            && StringUtils.isNotEmpty(getContentId())) {
      ContentLocator _contentLocator = new ContentLocator();
      _contentLocator.setWorkspaceName(getWorkspaceName());
      _contentLocator.setContentId(getContentId());
      return DatenlaborApplication.get().getAbsoluteUrl(DocumentDispatcher.class, _contentLocator, useSessionId);
    }
    // Fallback: the base Model's stored value, null unless setObject was called.
    return super.getObject();
  }

  private String getViewClassName() {
    if (getWorkspaceContext() != null) {
      IView _activeView = getWorkspaceContext().getActiveView();
      IView _defaultView = getWorkspaceContext().getDefaultView();

      // When the active and default views share a canonical class name, no view class name goes
      // into the URL; with no active view the result is also null.
      if ((_activeView != null) && (_defaultView != null)
              && (_activeView.getClass().getCanonicalName().equals(_defaultView.getClass().getCanonicalName())))
        return null;
      else if (_activeView != null)
        return _activeView.getClass().getCanonicalName();
    }
    return null;
  }

  private IWorkspaceContext getWorkspaceContext() {
    return workspaceContext;
  }

  private String getWorkspaceName() {
    if (getWorkspaceContext() != null)
      return getWorkspaceContext().getWorkspaceName();
    else if (getContentLocation() != null)
      return getContentLocation().getWorkspaceName();
    return null;
  }

  @Override
  public String getObject() {
    // Nothing is cached, so each read reflects the current location and workspace state.
    return getUrl();
  }
}
