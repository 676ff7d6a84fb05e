package dlab.web.expander;

import dlab.web.actions.ActionLink;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;

/**
 * An {@link ActionLink} that ensures that the label is updated when
 * it is expanded or collapsed based on whether or not it is
 * within the scope of an {@link ExpandableScope} that is currently
 * collapsed or expanded.
 * <p>
 * Separate label {@link IModel}s can be provided for both states, otherwise
 * the navigation configuration's collapse and/or expand labels are used.
 * <p>
 * A default access key for toggling the expansion from the navigation
 * configuration will be assigned to the link.
 * <p>
 * The {@link IExpandable} methods are implemented to <em>add</em> the link
 * to the {@link AjaxRequestTarget}, so a subsequent call to
 * {@link AjaxRequestTarget#add(Component...)} is not required.
 * <p>
 * Within {@link #onClick()} an attempt is made to <em>find</em> the nearest
 * {@link ExpandableScope} by {@link ExpandableScope#findScope(Component) finding}
 * the scope. If a scope is found {@link ExpandableScope#toggleExpansion()} will be
 * invoked.
 * 
 */
public class ExpanderActionLink extends ActionLink implements IExpandable
{
  /** Our serial version UID. */
  private static final long serialVersionUID = 1L;

  /** The label shown in the collapsed state, offering to expand. */
  private IModel<String> expandLabel;

  /** The label shown in the expanded state, offering to collapse. */
  private IModel<String> collapseLabel;

  /**
   * Constructor.
   */
  public ExpanderActionLink()
  {
    init();
  }

  /**
   * Constructor.
   * 
   * @param id the id
   */
  public ExpanderActionLink(final String id)
  {
    super(id);
    init();
  }

  /**
   * Inititalization that will set the collapse and expand labels and an access
   * key on the link.
   */
  private void init()
  {
    // Passing null selects the navigation configuration defaults; the expand label is applied when
    // no scope is found, which is the usual case in a constructor before the link has a parent.
    this.setExpandableLabel(null);
    this.setCollapsableLabel(null);

    // denote an accessKey
    this.setAccessKey(getNavigationConfig().getAccessKeyToggleExpansion());
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.wicket.markup.html.link.Link#onClick()
   */
  @Override
  public void onClick()
  {
    // Toggles without a target, so the page is not updated by Ajax from here; a link outside any
    // scope does nothing.
    final ExpandableScope scope = ExpandableScope.findScope(this);
    if (scope != null)
    {
      scope.toggleExpansion();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see dlab.web.expander.IExpandable#onCollapse()
   */
  @Override
  public void onCollapse()
  {
    onCollapse(null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dlab.web.expander.IExpandable#onCollapse(org.apache.wicket.ajax.
   * AjaxRequestTarget)
   */
  @Override
  public void onCollapse(final AjaxRequestTarget target)
  {
    // add to target if necessary
    if (target != null)
      target.add(this.getLink());

    // After collapsing, the label offers to expand again.
    setLabel(this.expandLabel);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dlab.web.expander.IExpandable#onExpand()
   */
  @Override
  public void onExpand()
  {
    onExpand(null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see dlab.web.expander.IExpandable#onExpand(org.apache.wicket.ajax.
   * AjaxRequestTarget)
   */
  @Override
  public void onExpand(final AjaxRequestTarget target)
  {
    // add to target if necessary
    if (target != null)
      target.add(this.getLink());

    // After expanding, the label offers to collapse.
    setLabel(this.collapseLabel);
  }

  /**
   * Sets a model that provides a collapse label to be used if the scope
   * denotes that the link must be in the expanded state (e.g. after
   * {@link #onExpand(AjaxRequestTarget)} was invoked), offering to collapse
   * via {@link #onCollapse(AjaxRequestTarget)}.
   * <p>
   * If the given label is null, the navigation configuration's collapse label
   * will be used.
   * <p>
   * After setting the label, if the enclosing scope is currently expanded,
   * then the {@link #collapseLabel} will be set as label.
   * 
   * @param collapseLabel the label to use while the element is expanded (may
   *          be null to use the application level default)
   */
  public void setCollapsableLabel(final IModel<String> collapseLabel)
  {
    if (collapseLabel == null)
    {
      this.collapseLabel = getNavigationConfig().getLabelCollapse();
    }
    else
    {
      this.collapseLabel = collapseLabel;
    }

    // if the current scope is expanded, set the label for its
    // collapsable state
    final ExpandableScope scope = ExpandableScope.findScope(this);
    // With no scope, or a collapsed one, the current label is left unchanged.
    if (scope != null && scope.isExpanded())
    {
      this.setLabel(this.collapseLabel);
    }
  }

  /**
   * Sets a model that provides a label to be used if the scope
   * denotes that the link must be in the collapsed state (e.g. after
   * {@link #onCollapse(AjaxRequestTarget)} was invoked), offering to expand
   * via {@link #onExpand(AjaxRequestTarget)}.
   * <p>
   * If the given label is null, the navigation configuration's expand label
   * will be used.
   * <p>
   * After setting the label, if there is no enclosing scope or it is currently
   * collapsed, then the {@link #expandLabel} will be set as label.
   * 
   * @param expandLabel the label to use while the element is collapsed (may
   *          be null to use the application level default)
   */
  public void setExpandableLabel(final IModel<String> expandLabel)
  {
    if (expandLabel == null)
    {
      this.expandLabel = getNavigationConfig().getLabelExpand();
    }
    else
    {
      this.expandLabel = expandLabel;
    }

    // if there is no scope or it is collapsed, set the label for its expandable state
    final ExpandableScope scope = ExpandableScope.findScope(this);
    // The null case also selects the expand label, so a link outside any scope always shows it.
    if (scope == null || (scope != null && !scope.isExpanded()))
    {
      this.setLabel(this.expandLabel);
    }
  }

}
