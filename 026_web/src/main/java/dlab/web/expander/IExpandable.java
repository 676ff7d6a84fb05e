package dlab.web.expander;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * A "contract" interface that can be used to make any {@link Component}
 * "aware" of an {@link ExpandableScope scope}.
 * 
 * @see ExpandableScope, {@link ExpanderActionLink}
 */
public interface IExpandable
{
  /**
   * Invoked when the component is being collapsed.
   */
  void onCollapse();

  /**
   * Invoked when the component is being collapsed.
   * 
   * @param target the {@link AjaxRequestTarget}
   */
  void onCollapse(AjaxRequestTarget target);

  /**
   * Invoked when the component is being expanded.
   */
  void onExpand();

  /**
   * Invoked when the component is being expanded.
   * 
   * @param target the {@link AjaxRequestTarget}
   */
  void onExpand(AjaxRequestTarget target);
}
