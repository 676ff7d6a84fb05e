package dlab.memyak.burndown;

import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;

import java.util.Locale;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * BurndownReleaseNavigation
 * 
 */
public class BurndownReleaseNavigation extends AbstractAction {

  /** Workspace configuration */
  private WorkspaceConfigModel workspaceConfig;

  private static final long serialVersionUID = 1L;

  /** the name of the workspace */
  private IModel<String> workspaceName;

  /**
   * Constructor
   * 
   * @param workspaceName -- the view reads the burndown configuration, so it needs to know the
   *        workspace.
   */
  public BurndownReleaseNavigation(IModel<String> workspaceName) {
    this.workspaceName = workspaceName;
    init();
  }

  /**
   * Constructor
   * 
   * @param id -- the dom id of the object
   * @param workspaceName -- the view reads the burndown configuration, so it needs to know the
   *        workspace.
   */
  public BurndownReleaseNavigation(String id, IModel<String> workspaceName) {
    super(id);
    this.workspaceName = workspaceName;
    init();
  }

  /**
   * Hides the navigation on startup documents and when the burndown configuration has no current
   * release.
   */
  public boolean calculateVisibility() {
    // Visible only off startup documents and only when the burndown configuration names a current
    // release; the result is also kept as the visibility flag.
    setVisibilityAllowed(!isStartUpDocument() && StringUtils.isNotEmpty(getCurrentRelease()));
    return isVisibilityAllowed();
  }

  /**
   * Create the component which represents the current release.
   * 
   * @param id the id
   * @return the action link
   */
  private IndicatingAjaxActionLink createCurrent(String id) {
    // Clicking filters the workspace page to items of the current release, e.g. release "2.1"
    // gives the query "[scheduledReleaseOrVersion=2.1]".
    IndicatingAjaxActionLink result = new IndicatingAjaxActionLink(id) {

      private static final long serialVersionUID = 1L;

      public void onClick(AjaxRequestTarget target) {
        Page page = getPage();
        // On a page that is not an IWorkspacePage the click does nothing and no refresh is sent.
        if (page instanceof IWorkspacePage) {
          ((IWorkspacePage) page).setSearchQuery(new StringBuilder().append(
              "[scheduledReleaseOrVersion=").append(getCurrentRelease()).append("]").toString());
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        }
      }
    };
    result.setAccessKey("");
    // Label and hint are resolved from resources with this navigation as model, so they can show
    // the current release; the label is not escaped.
    result.setEscapeModelStrings(false);
    result.setLabel(new StringResourceModel("currentReleaseLabel", this, new Model<BurndownReleaseNavigation>(
        this)));
    result.add(new Hint(new StringResourceModel("currentReleaseHint", this,
        new Model<BurndownReleaseNavigation>(this))));
    return result;
  }

  /**
   * Gets the accesskey.
   * 
   * @return the accessKey
   */
  public char getAccessKey() {
    // Returns no access key and no label; the setters for both throw.
    return 0;
  }

  /**
   * Gets the current release from the burndown configuration.
   * 
   * @return the value of the property.
   */
  public String getCurrentRelease() {
    // Reads the configuration again on every call, so a changed release shows up without
    // rebuilding the component.
    BurndownConfigModel model = new BurndownConfigModel(workspaceName);
    return model.getRelease();
  }

  /**
   * Gets the label.
   * 
   * @return the label
   */
  public IModel<String> getLabel() {
    return null;
  }

  /**
   * @return the content path of the current release in the workspace locale
   */
  public String getReleaseContentPath() {
    // Path depends on both the current release and the workspace locale.
    return BurndownConfig.getReleaseContentPath(getCurrentRelease(), getWorkspaceLocale());
  }

  private Locale getWorkspaceLocale() {
    return workspaceConfig.getObject().getWorkspaceLocale();
  }

  /**
   * Returns the workspace page the actions renders on, or null.
   * 
   * @return the 'parent' workspace page.
   */
  private WorkspacePage getWorkspacePage() {
    // Cast to WorkspacePage; findPage may give null, which isStartUpDocument allows for.
    return (WorkspacePage) findPage();
  }

  /**
   * Init
   */
  private void init() {
    // The config model must exist before any locale lookup; it is built from the same workspace
    // name.
    workspaceConfig = new WorkspaceConfigModel(workspaceName);
    add(createCurrent("current"));
  }

  /**
   * Returns whether the current page is a startup document.
   * 
   * @return true if the page is a startup document.
   */
  private boolean isStartUpDocument() {
    WorkspacePage page = getWorkspacePage();
    if (page != null && page.isStartUpDocument()) {
      return true;
    }
    return false;
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(char accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(IModel<String> accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the accesskey.
   * 
   * @param accessKey the accessKey to set
   */
  public void setAccessKey(String accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the label.
   * 
   * @param actionLabel the label to set
   */
  public void setLabel(IModel<String> actionLabel) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the label.
   * 
   * @param actionLabel the label to set
   */
  @Override
  public void setLabel(String actionLabel) {
    throw new UnsupportedOperationException();
  }

}
