package dlab.web.expander;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple behavior that can be associated with a {@link MarkupContainer}
 * and denotes a scope for expanding and collapsing.
 * <p>
 * Upon expansion or collapsing all {@link Component} with an attached
 * {@link Expandable} will be affected: their visibility will be set.
 * <p>
 * A single toggle of the expansion from some nested component in the scope
 * will cause all elements to follow suit (for regular components) or to
 * notify them by calling the respective methods of {@link IExpandable}.
 */
public class ExpandableScope extends Behavior
{
  /**
   * A small visitor implementation that will traverse all children
   * of the scope's {@link MarkupContainer scopeContainer}, perform validations
   * if necessary, set the visibility according to the scope's state and make sure
   * to add the current component to the {@link AjaxRequestTarget target}.
   */
  private class ScopeVisitor implements IVisitor<Component, Void>, Serializable
  {
    private static final long serialVersionUID = 1L;

    private AjaxRequestTarget target;

    /** Whether or not we have added a component to the target yet. */
    private boolean targetAdded;

    /**
     * @param target the {@link AjaxRequestTarget} to operate on
     */
    public ScopeVisitor(AjaxRequestTarget target)
    {
      this.target = target;
    }

    @Override
    public void component(final Component component, final IVisit<Void> visit)
    {
      // Only a component that itself carries an Expandable, or sits below one, has its visibility
      // changed; components with no Expandable on themselves or any ancestor are left as they are.
      if (findExpandable(component) != null)
      {
        // we must not make components invisible if they do not pass validation
        if (component instanceof FormComponent)
        {
          ((FormComponent<?>) component).validate();
          // A form component that fails validation keeps its current visibility, so an invalid
          // field stays visible instead of being hidden along with its error.
          if (((FormComponent<?>) component).isValid())
            component.setVisibilityAllowed(isExpanded());
        }
        else
        {
          component.setVisibilityAllowed(isExpanded());
        }

        // make sure that the target is part of the ajax response
        if (target != null && !targetAdded)
        {
          // Only the first matching component is added to the target; every later one is skipped
          // because targetAdded stays true for the rest of this traversal.
          target.add(component);
          targetAdded = true;
        }
      }

      // Runs independently of the Expandable check, so an IExpandable with no Expandable on itself
      // or any ancestor is still told about the new state.
      if (component instanceof IExpandable)
      {
        if (isExpanded())
        {
          ((IExpandable) component).onExpand(target);
        }
        else
        {
          ((IExpandable) component).onCollapse(target);
        }
      }
    }
  }

  /**
   * Finds and returns the first {@link Component} with an attached
   * {@link Expandable} behavior, searching the provided component itself and
   * then its parents, or null if none can be determined.
   * 
   * @param component the component to start the search
   * @return the component itself or the first parent {@link Component} with an
   *         {@link Expandable} or null
   */
  public static Component findExpandable(Component component)
  {
    if (component != null)
    {
      List<?> behaviors = component.getBehaviors();
      // When getBehaviors() returns null the search stops here and the parents are never checked.
      if (behaviors != null)
      {
        for (Object behaviour : behaviors)
        {
          if (behaviour instanceof Expandable)
          {
            return component;
          }
        }
        // Climbs one parent at a time until a component has an Expandable or the root's null
        // parent ends the recursion.
        return ExpandableScope.findExpandable(component.getParent());
      }
    }

    return null;
  }

  /**
   * Finds and returns the first attached {@link ExpandableScope} behavior,
   * searching the provided component itself and then its parents, or null if
   * no scope can be determined.
   * 
   * @param component the component to start the search
   * @return the {@link ExpandableScope} of the component itself or of the first
   *         parent with one, or null
   */
  public static ExpandableScope findScope(Component component)
  {
    if (component != null)
    {
      List<?> behaviors = component.getBehaviors();
      if (behaviors != null)
      {
        for (Object behaviour : behaviors)
        {
          if (behaviour instanceof ExpandableScope)
          {
            return (ExpandableScope) behaviour;
          }
        }
        // Recurses to the parent, so the nearest scope wins when scopes are nested.
        return ExpandableScope.findScope(component.getParent());
      }
      else if (logger.isDebugEnabled())
      {
        // Logged only when a component's behavior list is null; a search that reaches the root
        // without a scope ends silently.
        logger.debug("The component " + component + " expected an "
            + ExpandableScope.class.getName() + " but none was found.");
      }
    }

    return null;
  }

  /** Our logger. */
  private static final Logger logger = LoggerFactory.getLogger(ExpandableScope.class);

  private boolean expanded;

  /** The scope container that this behavior is attached to. */
  private MarkupContainer scopeContainer;

  private static final long serialVersionUID = 1L;

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.wicket.behavior.Behavior#bind(org.apache.wicket.Component)
   */
  @Override
  public void bind(Component component)
  {
    if (component instanceof MarkupContainer)
    {
      this.scopeContainer = (MarkupContainer) component;
      // The placeholder tag keeps a DOM element for the container while it is hidden, so an Ajax
      // response can make it visible again.
      this.scopeContainer.setOutputMarkupPlaceholderTag(true);
    }
    else
    {
      // Fails at attach time because scopeContainer must be a MarkupContainer for visitChildren in
      // toggleExpansion.
      throw new IllegalArgumentException("An " + ExpandableScope.class.getName()
          + " can only be attached to instances of " + MarkupContainer.class.getName());
    }
  }

  /**
   * @return the opposite value of {@link #isExpanded()}
   */
  public boolean isCollapsed()
  {
    return !isExpanded();
  }

  /**
   * @return whether or not this scope denotes that all {@link Expandable}
   *         components that are in the scope should be expanded (or collapsed
   *         otherwise)
   */
  public boolean isExpanded()
  {
    return expanded;
  }

  /**
   * Sets the expanded state.
   * <p>
   * Invokes {@link #setExpanded(boolean, AjaxRequestTarget)} with null as
   * the target.
   * 
   * @param expanded the expanded state
   */
  public void setExpanded(boolean expanded)
  {
    setExpanded(expanded, null);
  }

  /**
   * Sets the expanded state.
   * <p>
   * Invokes {@link #toggleExpansion(AjaxRequestTarget)} if the provided expanded
   * value is not equal to the state that {@link #isExpanded() is expanded}.
   * 
   * @param expanded the expanded state
   * @param target the AJAX target
   */
  public void setExpanded(boolean expanded, AjaxRequestTarget target)
  {
    // just toggle if we are not already in the desired state
    if (expanded != this.expanded)
    {
      // Only toggles when the state differs; calling with the current state does nothing and
      // notifies no children.
      toggleExpansion(target);
    }
  }

  /**
   * Toggles the expansion state.
   * <p>
   * Invokes {@link #toggleExpansion(AjaxRequestTarget)} with null as the target.
   */
  public void toggleExpansion()
  {
    toggleExpansion(null);
  }

  /**
   * Toggles the expansion state.
   * <p>
   * A {@link ScopeVisitor} will be instantiated and used as the visitor for the {@link #scopeContainer}'s
   * {@link MarkupContainer#visitChildren(org.apache.wicket.util.visit.IVisitor)}.
   * <p>
   * Invokes {@link AjaxRequestTarget#add(Component...)} if the target is not null to add the containing
   * scope to the target's Ajax response.
   * 
   * @param target the AJAX target
   */
  public void toggleExpansion(AjaxRequestTarget target)
  {
    // The flag flips before the visit because the visitor reads isExpanded() to decide each
    // child's visibility and callback.
    this.expanded = !this.expanded;

    // With a null target only server-side state changes; the visitor then adds nothing and passes
    // null on to IExpandable callbacks.
    if (target != null)
      target.add(scopeContainer);

    final ScopeVisitor visitor = new ScopeVisitor(target);
    // Visits children only, not the scope container itself, so an Expandable or IExpandable placed
    // directly on the container is not processed.
    this.scopeContainer.visitChildren(visitor);
  }
}
