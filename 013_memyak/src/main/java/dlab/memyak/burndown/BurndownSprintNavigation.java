package dlab.memyak.burndown;

import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.memyak.templating.WorkspacePage;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * BurndownSprintNavigation -- workspace tool for navigation on burndown sprint supported views.
 * 
 */
public class BurndownSprintNavigation extends AbstractAction {

  /** The link to the previous sprint. */
  private IndicatingAjaxActionLink prev;

  /** The 'playing field' for the navigation actions. */
  private int navigationPosition = -1;

  private static final long serialVersionUID = 1L;

  /** The workspace name. */
  private IModel<String> workspaceName;

  /**
   * Constructor
   * 
   * @param workspaceName -- the view reads the burndown configuration, so it needs to know the
   *        workspace.
   */
  public BurndownSprintNavigation(IModel<String> workspaceName) {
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
  public BurndownSprintNavigation(String id, IModel<String> workspaceName) {
    super(id);
    this.workspaceName = workspaceName;
    init();
  }

  /**
   * Hides the navigation on startup documents and when the burndown configuration has no current
   * sprint; the 'prev' link is hidden when there is no previous position.
   */
  public boolean calculateVisibility() {
    // Hidden on startup documents and when no current sprint is configured; "prev" is hidden at
    // position 0 or below, so sprint numbers never go negative through it.
    if (!isStartUpDocument()) {
      setVisibilityAllowed(getCurrentSprint() != -1);
      if (navigationPosition <= 0) {
        prev.setVisibilityAllowed(false);
      } else {
        prev.setVisibilityAllowed(true);
      }
    } else {
      setVisibilityAllowed(false);
    }
    return isVisibilityAllowed();
  }

  /**
   * Create the component which represents current sprint.
   * 
   * @param id the id
   * @return the action link
   */
  private IndicatingAjaxActionLink createCurrent(String id) {
    IndicatingAjaxActionLink result = new IndicatingAjaxActionLink(id) {

      private static final long serialVersionUID = 1L;

      public void onClick(AjaxRequestTarget target) {
        Page page = getPage();
        if (page instanceof IWorkspacePage) {
          // Jumping to the current sprint also resets the slider to it, so prev and next then move
          // from there.
          navigationPosition = getCurrentSprint();
          ((IWorkspacePage) page).setSearchQuery(new StringBuilder().append("[scheduledForSprint=")
              .append(navigationPosition).append("]").toString());
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        }
      }
    };
    result.setAccessKey("");
    result.setEscapeModelStrings(false);
    result.setLabel(new StringResourceModel("currentSprintLabel", this, new Model<BurndownSprintNavigation>(
        this)));
    result.add(new Hint(new StringResourceModel("currentSprintHint", this,
        new Model<BurndownSprintNavigation>(this))));
    return result;
  }

  /**
   * Create the component which represents the next sprint after the current one.
   * 
   * @param id the id
   * @return the action link
   */
  private IndicatingAjaxActionLink createNext(String id) {
    IndicatingAjaxActionLink result = new IndicatingAjaxActionLink(id) {

      private static final long serialVersionUID = 1L;

      public void onClick(AjaxRequestTarget target) {
        // Next only works once a position is known; at -1, meaning no configured sprint, the click
        // does nothing.
        if (navigationPosition >= 0) {
          Page page = getPage();
          if (page instanceof IWorkspacePage) {
            // Moves one ahead with no upper bound, e.g. position 3 queries
            // "[scheduledForSprint=4]".
            navigationPosition = navigationPosition + 1;
            ((IWorkspacePage) page).setSearchQuery(new StringBuilder().append("[scheduledForSprint=")
                .append(navigationPosition).append("]").toString());
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          }
        }
      }
    };
    result.setAccessKey("");
    result.setLabel(new StringResourceModel("nextSprintLabel", this, new Model<BurndownSprintNavigation>(
        this)));
    result.setEscapeModelStrings(false);
    result.add(new Hint(new StringResourceModel("nextSprintHint", this,
        new Model<BurndownSprintNavigation>(this))));
    return result;
  }

  /**
   * Create the component which is navigation link to the 'previous' sprint compared to the current
   * one.
   * 
   * @param id the id
   * @return the action link
   */
  private IndicatingAjaxActionLink createPrev(String id) {
    IndicatingAjaxActionLink result = new IndicatingAjaxActionLink(id) {

      private static final long serialVersionUID = 1L;

      public void onClick(AjaxRequestTarget target) {
        // Stops at 0: from position 1 a click goes to 0, from 0 it does nothing.
        if (navigationPosition > 0) {
          Page page = getPage();
          if (page instanceof IWorkspacePage) {
            navigationPosition = navigationPosition - 1;
            ((IWorkspacePage) page).setSearchQuery(new StringBuilder().append("[scheduledForSprint=")
                .append(navigationPosition).append("]").toString());
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
          }
        }
      }
    };
    result.setAccessKey("");
    result.setLabel(new StringResourceModel("prevSprintLabel", this, new Model<BurndownSprintNavigation>(
        this)));
    result.setEscapeModelStrings(false);
    result.add(new Hint(new StringResourceModel("prevSprintHint", this,
        new Model<BurndownSprintNavigation>(this))));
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
   * Gets the current sprint number from the burndown configuration.
   * 
   * @return the value of the property.
   */
  public int getCurrentSprint() {
    BurndownConfigModel model = new BurndownConfigModel(workspaceName);
    int currentSprint = model.getSprintNumber();
    // The slider takes the configured sprint only while it has no position yet, so a position
    // moved by prev or next is kept across calls; if the configuration has no sprint (-1) the
    // slider resets to -1.
    if (currentSprint > -1 && navigationPosition == -1) {
      navigationPosition = currentSprint;
    } else if (currentSprint == -1) {
      navigationPosition = -1;
    }
    return currentSprint;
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
   * Returns the current position of the 'slider'.
   * 
   * @return the current navigation position.
   */
  public int getNavigationPosition() {
    return navigationPosition;
  }

  /**
   * Generates the reference to the next sprint of the current.
   * 
   * @return the next sprint relative to the current one.
   */
  public int getNextSprint() {
    // Derived from the slider, not the configured sprint, e.g. position 5 gives next 6 and
    // previous 4.
    return navigationPosition + 1;
  }

  /**
   * Generates the reference to the previous sprint of the current.
   * 
   * @return the prev sprint relative to the current one.
   */
  public int getPrevSprint() {
    return navigationPosition - 1;
  }

  /**
   * Returns the workspace page the actions renders on, or null.
   * 
   * @return the 'parent' workspace page.
   */
  private WorkspacePage getWorkspacePage() {
    return (WorkspacePage) findPage();
  }

  /**
   * Init
   */
  private void init() {
    // Sets the slider from the configuration before the links are built; the "prev" link is kept
    // in a field so calculateVisibility can hide it.
    navigationPosition = getCurrentSprint();
    add(createCurrent("current"));
    prev = createPrev("prev");
    add(prev);
    add(createNext("next"));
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
